package app.start;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.manager.device.fisheye.FishEyeParamsCache;

import java.io.File;

import demo.xm.com.libxmfunsdk.R;

public class StartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // The fisheye frames of the cameras played are kept in the app's files folder.
        FishEyeParamsCache.getInstance().init(new File(getFilesDir(), "fisheye_params.json").getAbsolutePath());
        // The same screens are written twice, in Java and in Kotlin: one button opens each login.
        findViewById(R.id.btn_start_login_java).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StartActivity.this, com.xm.activity.account.login.view.XMLoginActivity.class));
            }
        });
        findViewById(R.id.btn_start_login_kotlin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StartActivity.this, com.xm.kotlin.account.login.view.XMLoginActivity.class));
            }
        });
    }
}
