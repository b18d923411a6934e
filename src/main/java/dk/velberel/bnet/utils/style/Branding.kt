/*
 * Turns a customer's branding settings into concrete Android styling values: colors as ARGB ints,
 * fonts as Typefaces and text sizes as floats. Each lookup takes a style key and checks the
 * matching nullable customer field, then falls back to a companion default or a fixed literal.
 * Colors are stored as hex text without a leading '#' and are parsed only when requested. Fonts
 * are resolved by resource name at call time, so a Context is needed on every font lookup.
 */
package dk.velberel.bnet.utils.style

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Each property may be null, meaning the customer did not set it; the lookup methods then use a
 * default. Color fields are expected to be bare hex digits, because color() adds the '#' itself.
 * Implementing Serializable lets an instance be stored in Java-serialization containers.
 */
data class Branding(
    @SerializedName("customer_font_light")
    val customer_font_light: String?,
    @SerializedName("customer_font_regular")
    val customer_font_regular: String?,
    @SerializedName("customer_font_bold")
    val customer_font_bold: String?,
    @SerializedName("customer_font_color_light_background")
    val customer_font_color_light_background: String?,
    @SerializedName("customer_font_color_dark_background")
    val customer_font_color_dark_background: String?,
    @SerializedName("customer_font_color_grayed_text")
    val customer_font_color_grayed_text: String?,
    @SerializedName("customer_font_color_text_button")
    val customer_font_color_text_button: String?,
    @SerializedName("customer_font_color_textfield_placeholders")
    val customer_font_color_textfield_placeholders: String?,
    @SerializedName("customer_color_checkin")
    val customer_color_checkin: String?,
    @SerializedName("customer_color_checkout")
    val customer_color_checkout: String?,
    @SerializedName("customer_color_slider_off_background")
    val customer_color_slider_off_background: String?,
    @SerializedName("customer_color_slider_on_background")
    val customer_color_slider_on_background: String?,
    @SerializedName("customer_color_login_button")
    val customer_color_login_button: String?,
    @SerializedName("customer_color_login_forgot_password")
    val customer_color_login_forgot_password: String?,
    @SerializedName("customer_color_user_initials_background")
    val customer_color_user_initials_background: String?,
    @SerializedName("customer_color_more_menu_header_background")
    val customer_color_more_menu_header_background: String?,
    @SerializedName("customer_color_colored_form_headers")
    val customer_color_colored_form_headers: String?,
    @SerializedName("customer_color_navigationbar_buttons")
    val customer_color_navigationbar_buttons: String?,
    @SerializedName("customer_color_empty_view_header")
    val customer_color_empty_view_header: String?,
    @SerializedName("customer_color_badge")
    val customer_color_badge: String?,
    @SerializedName("customer_color_picker_selected_icon_background")
    val customer_color_picker_selected_icon_background: String?,
    @SerializedName("customer_color_user_selected_values")
    val customer_color_user_selected_values: String?
) : Serializable {
    // All color defaults are six hex digits with no '#', the same format as the customer fields,
    // so both can go through the same parse in color().
    companion object {
        // Fonts
        const val default_font_name_light = "helveticaneue_light"
        const val default_font_name_regular = "helveticaneue"
        /**
         * Bold falls back to the same resource name as regular, so without a customer bold font
         * both weights load the same font.
         */
        const val default_font_name_bold = "helveticaneue"

        // Generic Colors
        const val default_brand_color = "4CC0A1"
        const val default_color_text = "444444"
        const val default_less_important = "999999"
        const val default_color_checkin = "77D772"
        const val default_color_checkout = "3478F8"
        const val default_color_switch_off = "E9E9EB"
        const val default_font_color_text_link = "3F8FF7"
        const val default_textfield_placeholder = "ADADAD"
        const val default_color_badge = "FF0000"
    }

    // Picks a hex string for the key, prefixes '#', and parses it with Color.parseColor, which
    // accepts #RRGGBB or #AARRGGBB and throws IllegalArgumentException on anything else. A
    // customer value that already starts with '#' or has the wrong length will therefore throw
    // here. Example: customer_color_checkin null gives "77D772", then "#77D772", then the int
    // 0xFF77D772.
    fun color(color: NBStyle.Color): Int {
        return Color.parseColor("#" + when (color) {
            // Black and white fallbacks here are literals rather than companion constants.
            NBStyle.Color.text_on_light_background -> this.customer_font_color_light_background ?: "000000"
            NBStyle.Color.text_on_colored_backgroound -> this.customer_font_color_dark_background ?: "ffffff"
            NBStyle.Color.text_less_important -> this.customer_font_color_grayed_text ?: default_less_important
            NBStyle.Color.text_link -> this.customer_font_color_text_button ?: default_font_color_text_link
            NBStyle.Color.text_placeholder -> this.customer_font_color_textfield_placeholders
                ?: default_textfield_placeholder
            // These keys use fixed colors and ignore every branding field.
            NBStyle.Color.text_negative -> "E11F23"
            NBStyle.Color.black -> "000000"
            NBStyle.Color.dataPickerModalBackground -> "F5F5F5"
            NBStyle.Color.stringPickerModalBackground -> "F5F5F5"
            // Reads the same field and default as user_selected_values further down, so both keys
            // always yield the same color.
            NBStyle.Color.user_changed_text -> this.customer_color_user_selected_values ?: default_brand_color
            NBStyle.Color.sick_end_view_background -> "3478F8"
            NBStyle.Color.sick_prolong_view_background -> "78C7F6"
            // The only eight-digit value, read as AARRGGBB: alpha 00 makes it fully transparent
            // whatever the RGB part.
            NBStyle.Color.transparent -> "00FFFFFF"
            NBStyle.Color.checkin -> this.customer_color_checkin ?: default_color_checkin
            NBStyle.Color.checkout -> this.customer_color_checkout ?: default_color_checkout
            NBStyle.Color.switch_on -> this.customer_color_slider_on_background ?: default_brand_color
            NBStyle.Color.switch_off -> this.customer_color_slider_off_background ?: default_color_switch_off
            NBStyle.Color.profile_initials_background -> this.customer_color_user_initials_background
                ?: default_brand_color
            NBStyle.Color.navigationbar_buttons -> this.customer_color_navigationbar_buttons ?: default_brand_color
            NBStyle.Color.more_menu_header -> this.customer_color_more_menu_header_background ?: default_brand_color
            NBStyle.Color.login_button -> this.customer_color_login_button ?: default_brand_color
            NBStyle.Color.login_forgot_button -> this.customer_color_login_forgot_password ?: default_brand_color
            NBStyle.Color.empty_view_header -> this.customer_color_empty_view_header ?: default_brand_color
            NBStyle.Color.old_form_headers -> this.customer_color_colored_form_headers ?: default_brand_color
            NBStyle.Color.badge -> this.customer_color_badge ?: default_color_badge
            NBStyle.Color.go_to_top_button_background -> "ffffff"
            NBStyle.Color.picker_selected_icon_background -> this.customer_color_picker_selected_icon_background
                ?: default_brand_color
            NBStyle.Color.user_selected_values -> this.customer_color_user_selected_values ?: default_brand_color
            NBStyle.Color.fragment_background -> "ffffff"
        })
    }

    // Maps the weight to a font resource name, customer value first, and then looks that name up
    // among the app's font resources. If no resource has that name, Typeface.DEFAULT is returned.
    // The return type is nullable because it carries the result of ResourcesCompat.getFont through
    // unchanged.
    fun font(weight: NBStyle.Weight, context: Context): Typeface? {
        val fontResource = when (weight) {
            NBStyle.Weight.bold -> this.customer_font_bold ?: default_font_name_bold
            NBStyle.Weight.light -> this.customer_font_light ?: default_font_name_light
            NBStyle.Weight.regular -> this.customer_font_regular ?: default_font_name_regular
        }

        var typeface = Typeface.DEFAULT

        // Looks up the resource by name in the app's own package, so a customer font name only
        // works if the app bundles a font resource with exactly that name. getIdentifier returns 0
        // when nothing matches.
        val resId = context.resources.getIdentifier(fontResource, "font", context.packageName)

        // Without this guard, the id 0 would be handed to getFont and fail. Skipping the call
        // keeps the default typeface instead.
        if (resId != 0) {
            typeface = ResourcesCompat.getFont(context, resId)
        }

        return typeface
    }

    // Sizes are fixed per key and do not read any branding field, so every Branding instance
    // returns the same values.
    fun size(size: NBStyle.Size): Float {
        return when (size) {
            NBStyle.Size.text_title_large -> 24F
            NBStyle.Size.text_title_medium -> 20F
            NBStyle.Size.text_normal -> 18F
            NBStyle.Size.text_medium -> 16F
            NBStyle.Size.text_block -> 14F
            NBStyle.Size.text_small -> 12F
            NBStyle.Size.text_very_small -> 8F
            NBStyle.Size.tabbar_items -> 10F
            NBStyle.Size.button_text_normal -> 18F
            NBStyle.Size.feed_text_block -> 15F
        }
    }
}
