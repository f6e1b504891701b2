/*
 * All behaviour comes from BaseActivity, which sets activity_info as the content view in onCreate.
 */
package io.talvalor.android.view

import io.talvalor.android.R
import io.talvalor.android.view.base.BaseActivity

/**
 * Shows a short text about the app.
 */
class InfoActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_info
}
