/*
 * Styles Android views from a branding theme that is parsed with Gson from a raw JSON resource and
 * held in the companion. The Weight, Size and Color enums are only keys: each styling call looks
 * up their font, sp size or color in the current Branding, so values follow whatever theme is
 * loaded. loadBrand must run before any styling method or enum lookup, because both companion
 * fields are lateinit. reLoadBrand swaps the theme at runtime and recolors the status bar, but
 * views styled earlier keep their old values until they are styled again.
 */
package dk.velberel.bnet.utils.style

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.SwitchCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson

import dk.velberel.bnet.utils.NBToolbox.StringUtil

class NBStyle {
    companion object {
        /**
         * The current theme, set by loadBrand and replaced by reLoadBrand.
         */
        private lateinit var brand : Branding

        /**
         * Kept only so Weight.typeface can pass it to the font lookup. reLoadBrand does not set
         * it, so an earlier loadBrand is still required.
         */
        private lateinit var context: Context

        @JvmStatic fun backgroundColor(view: View, color: Color) {
            view.setBackgroundColor(color.intValue())
        }

        /**
         * Uses the same more_menu_header color as styleStatusBar, so the action bar matches the
         * status bar.
         */
        fun actionbar(bar: ActionBar) {
            val color = brand.color(Color.more_menu_header)
            bar.setBackgroundDrawable(ColorDrawable(color))
        }

        fun brand() : Branding { return brand }

        /**
         * Kotlin calls with four arguments resolve to the overload without defaults further down,
         * which sets the same transparent background.
         */
        @JvmStatic
        fun button(btn: Button, weight: Weight, size: Size, color: Color, background: Color = Color.transparent) {
            btn.setTypeface(weight.typeface())
            btn.setTextColor(color.intValue())
            // Sizes are applied in sp, so text scales with the user's font-size setting.
            btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, size.value())
            btn.setBackgroundColor(background.intValue())
        }

        fun loadBrand(context: Context) {
            NBStyle.context = context
            // Reads the raw resource named branding_style as JSON text, which Gson maps onto
            // Branding.
            val jsonString: String? = StringUtil.getJsonStringFromRaw(fileName = "branding_style", context =  context)
            val g = Gson()
            val p = g.fromJson<Branding>(jsonString, Branding::class.java)
            this.brand = p
        }

        /**
         * Rebuilds the title as plain text with two spans over its whole length: the weight's font
         * and the brand's text_on_light_background color. If the weight's typeface is null, the
         * title is left as it was.
         */
        @JvmStatic
        fun menuItem(mi: android.view.MenuItem, weight: Weight, size: Size, color: Color) {
            val title = mi.title
            val checked = title.toString()
            val toUse = weight.typeface()
            toUse?.let {
                val newTitle = SpannableString(checked)
                val newTitle2 = CustomTypefaceSpan(it);
                // With SPAN_EXCLUSIVE_INCLUSIVE, text later appended at the end of the title also
                // picks up the font.
                newTitle.setSpan(newTitle2, 0, checked.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                newTitle.setSpan(ForegroundColorSpan(brand.color(Color.text_on_light_background)), 0, newTitle.length, 0)
                mi.setTitle(newTitle)
            }
        }

        @JvmStatic
        fun radioButton(rb: RadioButton, weight: Weight, size: Size, color: Color) {
            rb.setTypeface(weight.typeface())
            rb.setTextColor(color.intValue())
            rb.setTextSize(TypedValue.COMPLEX_UNIT_SP, size.value())

        }

        /**
         * Only the status bar is restyled here, and other views must repeat their style calls to
         * show the new theme.
         */
        fun reLoadBrand(brand: Branding, activity: Activity) {
            this.brand = brand
            styleStatusBar(activity)
        }

        fun styleStatusBar(activity: Activity) {
            val window = activity.window
            window.statusBarColor = brand.color(Color.more_menu_header)
        }

        /**
         * Besides styling the text, tints the switch by checked state. The thumb is
         * navigationbar_buttons in both states, and the track is switch_off when unchecked and
         * switch_on when checked.
         */
        @JvmStatic
        fun swi(swc: SwitchCompat, weight: Weight, size: Size, color: Color) {
            swc.setTypeface(weight.typeface())
            swc.setTextColor(color.intValue())
            swc.setTextSize(TypedValue.COMPLEX_UNIT_SP, size.value())
            val colorSwitchOn = brand.color(Color.switch_on)
            val colorSwitchOff = brand.color(Color.switch_off)
            val colorButtonOn = brand.color(Color.navigationbar_buttons)

            // A negated attribute id matches when that state is absent, so the first row means
            // unchecked and the second means checked. ColorStateList pairs rows with the color
            // arrays by index and takes the first row that matches.
            val states = arrayOf(
              intArrayOf(-android.R.attr.state_checked),
              intArrayOf(android.R.attr.state_checked)
            )
            val thumbColors = intArrayOf(colorButtonOn, colorButtonOn)
            val trackColors = intArrayOf(colorSwitchOff, colorSwitchOn)

            // We'll grab the drawables...
            val thumbDrawable: Drawable? = swc.thumbDrawable
            val trackDrawable: Drawable? = swc.trackDrawable

            // Wrap them in DrawableCompat...
            if (thumbDrawable != null) {
                // Runs only when the switch has a thumb drawable, and the tint list is set on the
                // wrapper that DrawableCompat returns.
                val wrapped = DrawableCompat.wrap(thumbDrawable)

                DrawableCompat.setTintList(
                  wrapped,
                  ColorStateList(states, thumbColors)
                )
            }
            if (trackDrawable != null)
            {
                val wrapped = DrawableCompat.wrap(trackDrawable)

                DrawableCompat.setTintList(
                  wrapped,
                  ColorStateList(states, trackColors)
                )
            }
        }

        /**
         * Sets only the light font on the input layout, with no color or size.
         */
        @JvmStatic
        fun textView(txt: TextInputLayout) {
            txt.setTypeface(Weight.light.typeface())
        }

        @JvmStatic
        fun textView(txt: TextInputEditText, weight: Weight, size: Size, color: Color) {
            txt.setTypeface(weight.typeface())
            txt.setTextColor(color.intValue())
            txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, size.value())

        }

        /**
         * The background always comes from the brand's transparent color rather than from a
         * parameter.
         */
        @JvmStatic
        fun button(btn: Button, weight: Weight, size: Size, color: Color) {
            btn.setTypeface(weight.typeface())
            btn.setTextColor(color.intValue())
            btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, size.value())
            btn.setBackgroundColor(brand.color(Color.transparent))
        }

        @JvmStatic
        fun textView(txt: TextView, weight: Weight, size: Size, color: Color){
            txt.setTypeface(weight.typeface())
            txt.setTextColor(color.intValue())
            txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, size.value())
        }

        /**
         * Applies the same text styling and checked-state tinting as the SwitchCompat overload,
         * here for the framework Switch.
         */
        @JvmStatic
        fun swi(swc: Switch, weight: Weight, size: Size, color: Color) {
            swc.setTypeface(weight.typeface())
            swc.setTextColor(color.intValue())
            swc.setTextSize(TypedValue.COMPLEX_UNIT_SP, size.value())
            val colorSwitchOn = brand.color(Color.switch_on)
            val colorSwitchOff = brand.color(Color.switch_off)
            val colorButtonOn = brand.color(Color.navigationbar_buttons)

            val states = arrayOf(
              intArrayOf(-android.R.attr.state_checked),
              intArrayOf(android.R.attr.state_checked)
            )
            val thumbColors = intArrayOf(colorButtonOn, colorButtonOn)
            val trackColors = intArrayOf(colorSwitchOff, colorSwitchOn)

            // We'll grab the drawables...
            val thumbDrawable: Drawable? = swc.thumbDrawable
            val trackDrawable: Drawable? = swc.trackDrawable

            // Wrap them in DrawableCompat...
            if (thumbDrawable != null) {
                val wrapped = DrawableCompat.wrap(thumbDrawable)

                DrawableCompat.setTintList(
                  wrapped,
                  ColorStateList(states, thumbColors)
                )
            }
            if (trackDrawable != null)
            {
                val wrapped = DrawableCompat.wrap(trackDrawable)

                DrawableCompat.setTintList(
                  wrapped,
                  ColorStateList(states, trackColors)
                )
            }

        }

    }


    /**
     * Font weight key. typeface asks the brand for a font using the context stored by loadBrand,
     * and it may return null.
     */
    enum class Weight {
        light,
        regular,
        bold;

        fun typeface() : Typeface? {
            return brand.font(this, context)
        }
    }
    /**
     * Text size keys, read as sp values from the current brand on every call.
     */
    enum class Size {
        text_title_medium,
        text_normal,
        text_medium,
        text_block,
        text_small,
        tabbar_items,
        text_title_large,
        button_text_normal,
        feed_text_block,
        text_very_small;

        fun value() : Float {
            return brand.size(this)
        }
    }

    /**
     * Color keys. intValue resolves each one through the current brand on every call, so results
     * follow the latest reLoadBrand.
     */
    enum class Color {
        text_on_light_background,
        text_on_colored_backgroound,
        text_less_important,
        text_link,
        text_placeholder,
        text_negative,
        black,
        dataPickerModalBackground,
        stringPickerModalBackground,
        user_changed_text,
        sick_end_view_background,
        sick_prolong_view_background,
        transparent,
        checkin,
        checkout,
        switch_on,
        switch_off,
        profile_initials_background,
        navigationbar_buttons,
        more_menu_header,
        login_button,
        login_forgot_button,
        empty_view_header,
        old_form_headers,
        badge,
        go_to_top_button_background,
        fragment_background,
        picker_selected_icon_background,
        user_selected_values;


        fun intValue(): Int {
            return brand.color(this)
        }

    }
}
