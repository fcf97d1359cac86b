/*
 * Base for dialog fragments that strips the window title, makes its background transparent, and
 * sizes it to a fraction of a width value computed from the activity, with height wrapping the
 * content. Subclasses supply the layout, the window animation style and view setup, and may
 * override the width ratio, cancelability and argument handling. Lifecycle order matters: onCreate
 * applies cancelability, onCreateView configures the window and inflates, onViewCreated hands over
 * arguments before initViews, and onActivityCreated sets the final window size.
 */
package com.calvanix.photoeditor.dialog

import android.app.DialogFragment
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.annotation.CallSuper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import com.bytedance.common.utility.k

abstract class BaseDialogFragment : DialogFragment()
{
    /**
     * Default ratio 0.78: with a width of 1080 the dialog gets (1080 * 0.78).toInt() = 842 pixels,
     * the fraction truncated.
     */
    protected open fun getWidthRatio(): Double
    {
        return 0.78
    }

    protected open fun isDialogCancelable(): Boolean
    {
        return true
    }

    protected open fun handleArguments(bundle: Bundle?)
    {

    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        // Returning false from the hook stops back presses and outside touches from dismissing the
        // dialog.
        isCancelable = isDialogCancelable()
    }

    @CallSuper
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        // A window feature must be requested before content is added, so this comes first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) // after requestWindowFeature
        dialog.window.attributes.windowAnimations = getAnimationStyle()
        // attachToRoot is false because the dialog attaches the inflated view itself.
        return inflater!!.inflate(getLayoutResId(), container, false)
    }

    @CallSuper
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)
        // Arguments are handled before initViews, so anything a subclass reads from them is ready
        // when its views are set up.
        handleArguments(arguments)
        initViews(view!!, savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?)
    {
        super.onActivityCreated(savedInstanceState)
        // Width is a fraction of the screen width, height wraps the content
        val dialogWindow = dialog.window
        val params = dialogWindow?.attributes
        val screenWidth: Int = k.a(activity)
        params?.width = (screenWidth * getWidthRatio()).toInt()
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog.window?.attributes = params
    }

    protected abstract fun initViews(view: View, savedInstanceState: Bundle?)

    protected abstract fun getLayoutResId(): Int
    protected abstract fun getAnimationStyle(): Int
}
