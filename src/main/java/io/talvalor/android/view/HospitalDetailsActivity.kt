/*
 * Shows one hospital's details: its name, address, waiting and in-treatment patient counts by
 * triage code, and how long ago the data was updated. onCreate injects the repository and reads
 * the hospital id from the launching intent. Each onResume looks the hospital up again and, if it
 * is found, bindHospital fills the views. The id must be set in onCreate before onResume reads it,
 * so the activity has to be started with a HOSPITAL_ID extra.
 */
package io.talvalor.android.view

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.format.DateUtils
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import io.talvalor.android.TalvaLorApplication
import io.talvalor.android.R
import io.talvalor.android.model.Hospital
import io.talvalor.android.view.base.BaseActivity
import javax.inject.Inject

class HospitalDetailsActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_hospital_details

    @Inject
    lateinit var hospitalsRepository: io.talvalor.android.data.HospitalsRepository
    /**
     * Set only when the launching intent carries a HOSPITAL_ID extra, and read in every onResume.
     */
    private lateinit var hospitalId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val appComponent = (application as TalvaLorApplication).appComponent
        // Injection comes before any lookup, since onResume uses hospitalsRepository.
        appComponent.injectHospitalDetailsActivity(this)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        intent.extras?.let { bundle ->
            if (bundle.containsKey("HOSPITAL_ID")) {
                // The !! throws if the key is present but its value is null.
                hospitalId = bundle.getString("HOSPITAL_ID")!!
            }
        }
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            // The up arrow in the action bar behaves like the back button.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        // Other items return false, so normal menu handling goes on.
        return false
    }

    override fun onResume() {
        super.onResume()

        // Looking the hospital up on each resume shows the latest data after returning to this
        // screen. A null result binds nothing, so the views keep what they showed before.
        val hospital: Hospital? = hospitalsRepository.findHospital(hospitalId)

        hospital?.let { hos ->
            bindHospital(hos)
        }
    }

    private fun bindHospital(hospital: Hospital) {
        title = hospital.name

        findViewById<TextView>(R.id.details_hospital_name).text = hospital.name

        findViewById<TextView>(R.id.details_hospital_street).text = hospital.address.street

        // Show city and province if differ, only city otherwise
        val city =
            if (hospital.address.city == hospital.address.province) hospital.address.city else
                hospital.address.city + ", " + hospital.address.province
        // For example, city Pinerolo in province Torino shows "Pinerolo, Torino", while city
        // Torino in province Torino shows only "Torino".
        findViewById<TextView>(R.id.details_hospital_city).text = city

        // check if maps is installed and we have latitude-longitude information on the hospital
        val hospitalMapImage = findViewById<View>(R.id.open_in_maps_image_view)
        val latlong = hospital.address.latlong
        // The map image only gets a click listener when both checks pass; otherwise it is hidden,
        // so it never shows without a working action.
        if (isMapsInstalled() && latlong != null) {
            hospitalMapImage.setOnClickListener {
                // open maps
                val gmmIntentUri: Uri = Uri.parse("google.navigation:q=${latlong[0]},${latlong[1]}")
                val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
                // Setting the package sends the intent to the maps app only.
                mapIntent.setPackage("com.google.android.apps.maps")
                startActivity(mapIntent)
            }
        } else {
            hospitalMapImage.visibility = View.GONE
        }

        val patientsWaiting = hospital.patients.waiting
        findViewById<TextView>(R.id.details_code1_queue).text = patientsWaiting.code1.toString()
        findViewById<TextView>(R.id.details_code2_queue).text = patientsWaiting.code2.toString()
        findViewById<TextView>(R.id.details_code3_queue).text = patientsWaiting.code3.toString()
        findViewById<TextView>(R.id.details_code4_queue).text = patientsWaiting.code4.toString()
        findViewById<TextView>(R.id.details_code5_queue).text = patientsWaiting.code5.toString()
        findViewById<TextView>(R.id.details_no_triage_queue).text =
            patientsWaiting.noTriage.toString()

        val patientsTreatment = hospital.patients.treatment
        findViewById<TextView>(R.id.details_code1_treatment).text =
            patientsTreatment.code1.toString()
        findViewById<TextView>(R.id.details_code2_treatment).text =
            patientsTreatment.code2.toString()
        findViewById<TextView>(R.id.details_code3_treatment).text =
            patientsTreatment.code3.toString()
        findViewById<TextView>(R.id.details_code4_treatment).text =
            patientsTreatment.code4.toString()
        findViewById<TextView>(R.id.details_code5_treatment).text =
            patientsTreatment.code5.toString()

        // lastUpdate is in seconds and is converted to milliseconds; for example, 120 gives
        // 120,000 ms. The minute resolution gives text such as "5 minutes ago", never seconds.
        val updateText = DateUtils.getRelativeTimeSpanString(
            hospital.lastUpdate * DateUtils.SECOND_IN_MILLIS,
            System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS
        )
        findViewById<TextView>(R.id.last_update).text =
            getString(R.string.last_update, updateText)
    }

    private fun isMapsInstalled(): Boolean {
        return try {
            // getPackageInfo throws NameNotFoundException when the package is absent, so reaching
            // the next line means the app is installed; flag 0 asks for no extra package data.
            packageManager.getPackageInfo("com.google.android.apps.maps", 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            // not installed
            false
        }
    }
}
