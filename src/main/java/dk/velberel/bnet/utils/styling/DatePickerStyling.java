package dk.velberel.bnet.utils.styling;

/**
 * Special case for DatePicker
 */
public class DatePickerStyling {

}
