package app.start;

import android.app.Activity;
import android.os.Bundle;

public class StartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        throw new Error("Unresolved compilation problem: \n" +
                "\tR cannot be resolved to a variable\n");
    }
}
