/*
 * Binds a list of overtime planning detail records to RecyclerView rows inflated from
 * list_ovp_detail. The row count follows the list size, and each bind copies six fields of the
 * record at that position into the row's text views.
 */
package com.zalmeto.hrsystem.Form.OvertimePlanning

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.zalmeto.hrsystem.Model.OVPDetailData
import com.zalmeto.hrsystem.R

import java.util.ArrayList

import kotlinx.android.synthetic.main.list_ovp_detail.view.*

class OVPDetailAdapter(
    private val context: Context,
    private val arrayList: ArrayList<OVPDetailData>
) : RecyclerView.Adapter<OVPDetailAdapter.ViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.list_ovp_detail, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return arrayList.count()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Kotlin synthetic properties look up each view by id on itemView, and every field passes
        // through toString() before it is shown.
        holder.itemView.ovpNIK.text = arrayList[position].NIK.toString()
        holder.itemView.ovpName.text = arrayList[position].NAME.toString()
        holder.itemView.ovpStarts.text = arrayList[position].TIME_START.toString()
        holder.itemView.ovpEnds.text = arrayList[position].TIME_END.toString()
        holder.itemView.ovpOil.text = arrayList[position].OIL.toString()
        holder.itemView.ovpHours.text = arrayList[position].HOURS.toString()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
