package io.talvalor.android.view.main

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.subjects.PublishSubject
import io.talvalor.android.R
import io.talvalor.android.model.Hospital
import io.talvalor.android.model.HospitalHeader
import io.talvalor.android.model.HospitalViewModel

/**
 * Recycler view adapter to display a scrolling list of hospitals
 */
class HospitalsAdapter(
    private val clickSubject: PublishSubject<Pair<String, View>>,
    private var onEmpty: (() -> Unit)?,
    private var onNotEmpty: (() -> Unit)?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

    // list to be displayed (filtered)
    private var items: ArrayList<HospitalViewModel> = ArrayList()

    // original unfiltered list
    private lateinit var originalList: ArrayList<HospitalViewModel>

    override fun getItemCount() = items.size

    /**
     * 0 means a header row and 1 a hospital row. These values must match onCreateViewHolder. The
     * when has no else, so these are the only kinds of HospitalViewModel.
     */
    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is HospitalHeader -> 0
            is Hospital -> 1
        }
    }

    override fun getFilter(): Filter = hospitalsFilter

    /**
     * One filter serves every query, so its single thread runs them in order and a newer query
     * drops the ones still waiting.
     */
    private val hospitalsFilter = object : Filter() {

            /**
             * One FilterResults object is reused for every run of this filter.
             */
            private val filterResults = FilterResults()


            @SuppressLint("DefaultLocale")
            override fun performFiltering(text: CharSequence?): FilterResults {
                // Blank text restores the full list, headers included. Any other text keeps only
                // Hospital entries whose name or city contains it, ignoring case. For example,
                // "mil" matches the city "Milano", while headers never match.
                filterResults.values = when {

                    // originalList is lateinit, so setHospitals must run before any filtering.
                    text.isNullOrBlank() -> originalList

                    else -> ArrayList(originalList.filter {
                        it is Hospital && (it.name.contains(
                            text.toString(),
                            true
                        ) || it.address.city.contains(text.toString(), true))
                    })
                }

                return filterResults
            }

            /**
             * The list is replaced here, on the main thread that reads it. Blank text takes the full
             * list as it is now, since setHospitals may have replaced it while the filter ran. A run
             * that failed has no values and leaves the list as it is.
             */
            @Suppress("UNCHECKED_CAST")
            override fun publishResults(text: CharSequence?, filterResults: FilterResults?) {
                filterResults?.values?.let {
                    items = if (text.isNullOrBlank()) originalList else it as ArrayList<HospitalViewModel>
                }
                (if (items.isEmpty()) onEmpty else onNotEmpty)?.invoke()

                notifyDataSetChanged()
            }

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(holder.adapterPosition)) {
            0 -> {
                (holder as HeaderViewHolder).bind(items[position] as HospitalHeader)
            }
            1 -> {
                (holder as HospitalViewHolder).bind(items[position] as Hospital, clickSubject)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                val view = LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.view_city_header, parent, false)
                HeaderViewHolder(view)
            }
            1 -> {
                val view = LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.view_hospital, parent, false)
                HospitalViewHolder(view)
            }
            else -> throw IllegalStateException("Item not recognised by HospitalsAdapter")
        }
    }

    fun setHospitals(hospitals: List<HospitalViewModel>) {

        // Separate copies are kept, so later changes to the caller's list do not show here.
        items = ArrayList(hospitals)
        originalList = ArrayList(hospitals)

        // Any active filter is dropped, and the full list is shown again.
        notifyDataSetChanged()
    }

    private class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val province: TextView = itemView.findViewById(R.id.nameTextView)

        fun bind(
            hospitalHeader: HospitalHeader
        ) {
            province.text = hospitalHeader.name
        }
    }

    private class HospitalViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val name: TextView = itemView.findViewById(R.id.hospital_name)
        private val city: TextView = itemView.findViewById(R.id.hospital_city)

        /**
         * Links the component views to the model and handles the click events (user interaction)
         */
        fun bind(
            hospital: Hospital,
            clickSubject: PublishSubject<Pair<String, View>>
        ) {

            name.text = hospital.name
            city.text = hospital.address.city

            // bind runs again when a holder is recycled, which replaces this listener. A click
            // therefore always reports the hospital currently shown. It sends the hospital id
            // together with its name view.
            itemView.setOnClickListener {
                clickSubject.onNext(Pair(hospital.id, name))
            }
        }
    }
}
