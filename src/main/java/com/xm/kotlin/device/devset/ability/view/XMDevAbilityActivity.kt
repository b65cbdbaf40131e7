package com.xm.kotlin.device.devset.ability.view

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.xm.kotlin.base.XMBaseActivity
import com.xm.kotlin.device.devset.ability.contract.XMDevAbilityContract
import com.xm.kotlin.device.devset.ability.presenter.XMDevAbilityPresenter
import com.xm.ui.widget.ListSelectItem
import com.xm.ui.widget.XTitleBar

import demo.xm.com.libxmfunsdk.R

/**
 * @Description: 设备能力，每项显示能力名、所属分组和开关状态
 */
class XMDevAbilityActivity : XMBaseActivity<XMDevAbilityPresenter>(), XMDevAbilityContract.IXMDevAbilityView {
    private var titleBar: XTitleBar<*>? = null
    private var recyclerView: RecyclerView? = null
    private val adapter = AbilityAdapter()

    override fun createPresenter(): XMDevAbilityPresenter {
        return XMDevAbilityPresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.xm_activity_dev_ability)
        titleBar = findViewById(R.id.xb_dev_ability_title)
        titleBar!!.setLeftClick(this)
        recyclerView = findViewById(R.id.rv_dev_ability)
        recyclerView!!.layoutManager = LinearLayoutManager(this)
        recyclerView!!.adapter = adapter
        // A failure is shown by the presenter's prompt.
        presenter!!.updateDevAbility()
    }

    override fun onUpdateDevAbilityResult(isSuccess: Boolean) {
        adapter.notifyDataSetChanged()
    }

    override fun getActivity(): Activity {
        return this
    }

    inner class AbilityAdapter : RecyclerView.Adapter<AbilityAdapter.ViewHolder>() {
        override fun getItemCount(): Int {
            return presenter?.getAbilityCount() ?: 0
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.xm_adapter_dev_ability, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = presenter!!.getAbilityEnable(position) ?: return
            holder.lsiAbility.setTitle(item.name)
            holder.lsiAbility.setTip(item.group)
            holder.lsiAbility.setRightText(getString(if (item.isEnable) R.string.dev_ability_on else R.string.dev_ability_off))
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val lsiAbility = itemView.findViewById<ListSelectItem<*, *>>(R.id.lsi_dev_ability)!!
        }
    }
}
