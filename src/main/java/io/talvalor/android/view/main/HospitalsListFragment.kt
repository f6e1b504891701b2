/*
 * Shows the repository's hospitals as a searchable list with province headers, and opens the
 * details screen for a tapped hospital. onCreate injects the repository. onViewCreated then
 * attaches the adapter, sends SearchView text changes to the adapter's filter, and subscribes to
 * three streams: throttled item clicks, hospital lists and errors. Each new hospital list clears
 * the search, is flattened into headers and hospitals, and is handed to the adapter before the
 * loading animation is hidden. Errors hide the animation and show a dialog that can close the
 * activity or fetch again. All subscriptions share one CompositeDisposable, which is disposed in
 * onDestroy.
 */
package io.talvalor.android.view.main

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import io.talvalor.android.TalvaLorApplication
import io.talvalor.android.R
import io.talvalor.android.data.HospitalsRepository
import io.talvalor.android.model.Hospital
import io.talvalor.android.model.HospitalHeader
import io.talvalor.android.model.HospitalViewModel
import io.talvalor.android.view.HospitalDetailsActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/*
 * A fragment that displays the list of hospitals
 */
class HospitalsListFragment : Fragment(), SearchView.OnQueryTextListener {

    /**
     * Set by the injection in onCreate; because it is lateinit, reading it before then throws.
     */
    @Inject
    lateinit var repository: HospitalsRepository

    /**
     * Carries the tapped hospital's id and its row view from the adapter; the subscriber in
     * onViewCreated uses only the id.
     */
    private val itemClicks = PublishSubject.create<Pair<String, View>>()
    /**
     * The adapter calls back into showNoResults and hideLoading, and both of these need the
     * fragment's view to exist.
     */
    private val adapter = HospitalsAdapter(itemClicks, { showNoResults() }, { hideLoading() })
    private val disposables = CompositeDisposable()

    /**
     * Drops hospitals without a province and sorts the rest by name. groupBy keeps the first-seen
     * order of provinces, so A(Roma), B(Milano), C(Roma) become Header Roma, A, C, Header Milano,
     * B.
     */
    private fun showGroupedHospitals(hospitals: List<Hospital>) {
        val items = mutableListOf<HospitalViewModel>()

        // Hospitals sorted by name, grouped by province
        val sortedHospitals = hospitals
            .filter { it.address.province != null }
            .sortedBy { it.name }
            .groupBy { it.address.province }
            .flatMap { it.value }

        // Holds the province of the last header written, so a new header is added only when the
        // province changes between consecutive hospitals.
        var currentProvince: String? = ""
        for (hospital in sortedHospitals) {
            val province = hospital.address.province
            if (province != currentProvince) {
                items.add(HospitalHeader(province))
                currentProvince = province
            }
            items.add(hospital)
        }

        adapter.setHospitals(items.toList())
        hideLoading()
    }

    /**
     * The same view also shows the no-results animation; if either animation is already running,
     * it is left as it is.
     */
    private fun showLoading() = with (view!!.findViewById<LottieAnimationView>(R.id.loading_view)) {
        if (!isAnimating) {
            setAnimation("red_cross_loading.json")
            playAnimation()
            visibility = View.VISIBLE
        }
    }

    /**
     * The negative button finishes the hosting activity. The positive button restarts the loading
     * animation before asking the repository to fetch again.
     */
    private fun showErrorDialog()  = with (AlertDialog.Builder(requireContext())) {
        setMessage(resources.getString(R.string.something_went_wrong))
        setNegativeButton(resources.getString(R.string.close_app)) { dialog, _ ->
            dialog.dismiss()
            activity?.finish()
        }
        setPositiveButton(resources.getString(R.string.try_again)) { dialog, _ ->
            dialog.dismiss()
            showLoading()
            repository.fetchHospitals(true)
        }
        show()
    }

    private fun showNoResults() = with (view!!.findViewById<LottieAnimationView>(R.id.loading_view)) {
        if (!isAnimating) {
            setAnimation("no_result.json")
            playAnimation()
            visibility = View.VISIBLE
        }
    }

    /**
     * Stops whichever animation is playing and removes the view from the layout.
     */
    private fun hideLoading() = with (view!!.findViewById<LottieAnimationView>(R.id.loading_view)) {
        cancelAnimation()
        visibility = View.GONE
    }

    /**
     * Empties the query without submitting it and drops the keyboard focus.
     */
    private fun clearSearch() = with (view!!.findViewById<SearchView>(R.id.search)) {
        setQuery("", false)
        clearFocus()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<RecyclerView>(R.id.hospitals).run {
            adapter = this@HospitalsListFragment.adapter
            addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL))
        }

        view.findViewById<SearchView>(R.id.search).setOnQueryTextListener(this)

        // throttleLast emits only the last click in each 300 ms window on the main thread, so
        // rapid taps open a single details screen.
        itemClicks
            .throttleLast(300, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .subscribe { (hospitalId, _) ->
                val intent = Intent(activity, HospitalDetailsActivity::class.java).apply {
                    putExtra("HOSPITAL_ID", hospitalId)
                }
                startActivity(intent)
            }
            .also(disposables::add)

        // Consecutive equal lists are skipped, so a repeated emission does not reset the search or
        // rebuild the rows.
        repository
            .hospitalsSubject
            .distinctUntilChanged()
            .subscribe {
                clearSearch()
                showGroupedHospitals(it)
            }
            .also(disposables::add)

        repository
            .errors
            .subscribe {
                hideLoading()
                showErrorDialog()
            }
            .also(disposables::add)
    }

    /**
     * Every keystroke refilters the adapter, and returning true marks the change as handled.
     */
    override fun onQueryTextChange(query: String) =  true.also {
        adapter.getFilter().filter(query)
    }
    /**
     * Returning false leaves submission to the SearchView's default handling.
     */
    override fun onQueryTextSubmit(query: String?) = false

    /**
     * Injection happens here, so the repository is set before onViewCreated subscribes to it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (activity?.application as TalvaLorApplication)
            .appComponent
            .injectHospitalsListFragment(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_hospitals_list, container, false)
    }

    /**
     * Ends all three subscriptions together.
     */
    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }
}
