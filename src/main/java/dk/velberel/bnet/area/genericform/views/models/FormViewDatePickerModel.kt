/*
 * Holds the state of a date field: title, selected date, optional bounds, picker type,
 * placeholder, presentation style and a FragmentManager. getAssociatedView creates a
 * FormViewDatePicker and configures it from this model through setupView. The selected date drives
 * both the submitted value and the required check.
 */
package dk.velberel.bnet.area.genericform.views.models

import android.content.Context
import android.view.View

import androidx.fragment.app.FragmentManager

import dk.velberel.bnet.area.genericform.models.metadata.FormFieldInputDateMeta
import dk.velberel.bnet.area.genericform.models.metadata.FormViewPresentationStyle
import dk.velberel.bnet.area.genericform.views.FormViewDatePicker
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel
import dk.velberel.bnet.utils.NBToolbox.DateUtil

import java.util.Date

class FormViewDatePickerModel<T> : BaseViewContainerModel<T> {

    var title: String
    /**
     * Null means nothing is chosen yet, which makes isRequiredfulfilled return false.
     */
    var dateSelected: Date?
    var dateMax: Date?
    var dateMin: Date?
    var pickerType: FormFieldInputDateMeta.FormFieldInputDateType
    var placeholderText: String
    var style: FormViewPresentationStyle
    var fragmentManager: FragmentManager
    private val dataModel: T
    override fun getAssociatedDataModel(): T = dataModel
    var context: Context
    constructor( title: String, dateSelected:Date?, dateMax:Date?,
                 dateMin:Date?, pickerType: FormFieldInputDateMeta.FormFieldInputDateType, placeholderText:String,
                 style: FormViewPresentationStyle, fragmentManager: FragmentManager,
                 associatedDataModel: T, context: Context) : super() {
        this.pickerType = pickerType
        this.dateSelected = dateSelected
        this.dateMax = dateMax
        this.dateMin = dateMin
        this.placeholderText = placeholderText
        this.style = style
        this.dataModel = associatedDataModel
        this.context = context
        this.title = title
        this.fragmentManager = fragmentManager

    }

    override fun getAssociatedView(): View {
        // A new view is created on every call, and nothing is cached.
        var v = FormViewDatePicker(context)
        v.setupView(this)
        return v
    }

    override fun getInputValue(): String {
        // The selected date is formatted with the pattern yyyy-MM-dd'T'HH:mm:ss, so it carries a
        // time part down to seconds with no zone suffix.
        var string = DateUtil.datePickerDateString(dateSelected, "yyyy-MM-dd'T'HH:mm:ss", true)

        return string
    }

    /**
     * Satisfied exactly when a date has been selected; the bounds are not checked here.
     */
    override fun isRequiredfulfilled(): Boolean {
        return dateSelected != null
    }

}
