package adapters

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import helpers.ContactActionListener

/**
 * One row per e-mail address or phone number of the contact; tapping a row chooses it.
 */
class ContactDetailAdapter(
    private val activity: Activity,
    private val items: ArrayList<String>,
    private val listener: ContactActionListener
) : BaseAdapter() {

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): String = items[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val row = (convertView ?: activity.layoutInflater.inflate(android.R.layout.simple_list_item_1, parent, false)) as TextView
        row.text = items[position]
        row.setOnClickListener { listener.onEntryChosen(items[position]) }
        return row
    }
}
