/*
 * onCreate runs the platform's onCreate and then sets the subclass's layout, so a subclass can
 * find its views right after calling super.onCreate.
 */
package io.talvalor.android.view.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Shows the layout that the subclass gives in getLayoutId.
 */
abstract class BaseActivity : AppCompatActivity() {

    abstract fun getLayoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
    }
}
