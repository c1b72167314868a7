/*
 * Binds Notification items into inbox rows and tracks which adapter positions are selected. The
 * host receives icon taps, row taps and long presses through MessageAdapterListener, and drives
 * selection with toggleSelection and clearSelections. A toggled row's icon flips once on its next
 * bind. removeData only shrinks the list and leaves the notify call to the caller.
 */
package com.zalmeto.hrsystem.Form.Notification.Tool

import android.content.Context
import android.graphics.Typeface
import android.text.Html
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.amulyakhare.textdrawable.TextDrawable
import com.zalmeto.hrsystem.Model.Notification
import com.zalmeto.hrsystem.R

// The inbox rows: an icon with the document type (a tick while the row is selected), the title in bold while unread,
// the message and the time. Tapping the icon or long-pressing a row selects it; tapping a row opens it.
class MessagesAdapter(
    private val context: Context,
    private val messages: ArrayList<Notification>,
    private val listener: MessageAdapterListener
) : RecyclerView.Adapter<MessagesAdapter.Holder>() {
    /**
     * Only selected positions are stored, as true, because deselecting deletes the key; its size
     * is therefore the selection count.
     */
    private val selected = SparseBooleanArray()
    // the row whose icon flips on its next bind (the one just toggled); -1 for none
    private var currentSelectedIndex = -1

    interface MessageAdapterListener {
        fun onIconClicked(position: Int)
        fun onMessageRowClicked(position: Int, id: String)
        fun onRowLongClicked(position: Int)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val llLv: LinearLayout = view.findViewById(R.id.llLv)
        val iconProfile: ImageView = view.findViewById(R.id.icon_profile)
        val iconText: TextView = view.findViewById(R.id.icon_text)
        val tvTitle: TextView = view.findViewById(R.id.tvTitle)
        val tvMessage: TextView = view.findViewById(R.id.tvMessage)
        val tvTime: TextView = view.findViewById(R.id.tvTime)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.list_notification_message, parent, false))

    override fun getItemCount(): Int = messages.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val message = messages[position]
        val isSelected = selected.get(position, false)
        // Trimmed, and the literal text null counts as no type.
        val docType = message.DOC_TYPE.orEmpty().trim().let { if (it == "null") "" else it }
        holder.iconProfile.setImageDrawable(TextDrawable.builder().buildRound("",
            ContextCompat.getColor(context, if (isSelected) R.color.colorPrimary else R.color.global)))
        // A tick when selected, else up to three characters of the doc type, else the title's
        // first letter: " LEAVE " shows LEA.
        holder.iconText.text = if (isSelected) "\u2713" else if (docType != "") docType.take(3) else message.TITLE.orEmpty().take(1)
        holder.tvTitle.text = message.TITLE
        holder.tvTitle.setTypeface(null, if (message.IS_READ == "1") Typeface.NORMAL else Typeface.BOLD)
        // {data} in the message is replaced by DOC_NUM before the HTML is parsed.
        holder.tvMessage.text = Html.fromHtml(message.MESSAGE.orEmpty().replace("{data}", message.DOC_NUM.orEmpty()))
        // The T between date and time becomes a space.
        holder.tvTime.text = message.CREATED_AT.orEmpty().replace("T", " ")
        // The selection colour takes precedence over the read and unread colours.
        holder.llLv.setBackgroundResource(if (isSelected) R.color.lvSelect else if (message.IS_READ == "1") R.color.lv1 else R.color.lv2)
        // Only the row just toggled flips. Resetting the index at once keeps later binds, such as
        // those caused by scrolling, from replaying it.
        if (currentSelectedIndex == position) {
            holder.iconProfile.rotationY = 180f
            holder.iconProfile.animate().rotationY(0f).start()
            resetAnimationIndex()
        }

        // adapterPosition is read at click time, so positions stay current after removals, while
        // the ID passed is the one captured at bind.
        holder.iconProfile.setOnClickListener { listener.onIconClicked(holder.adapterPosition) }
        holder.llLv.setOnClickListener { listener.onMessageRowClicked(holder.adapterPosition, message.ID.toString()) }
        holder.llLv.setOnLongClickListener {
            listener.onRowLongClicked(holder.adapterPosition)
            true
        }
    }

    val selectedItemCount: Int
        get() = selected.size()

    // the selected positions, in ascending order
    val selectedItems: List<Int>
        get() = (0 until selected.size()).map { selected.keyAt(it) }

    /**
     * notifyItemChanged rebinds only this row, and that bind plays the flip.
     */
    fun toggleSelection(position: Int) {
        currentSelectedIndex = position
        if (selected.get(position, false)) selected.delete(position) else selected.put(position, true)
        notifyItemChanged(position)
    }

    fun clearSelections() {
        selected.clear()
        notifyDataSetChanged()
    }

    /**
     * No notify call is made here, so the caller must notify the adapter itself.
     */
    fun removeData(position: Int) {
        messages.removeAt(position)
        resetAnimationIndex()
    }

    fun resetAnimationIndex() {
        currentSelectedIndex = -1
    }
}
