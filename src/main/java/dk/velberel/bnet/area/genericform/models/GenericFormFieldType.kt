/*
 * Lists the form field kinds, each with a numeric id. Input kinds collect values and Show kinds
 * display them. The ids do not follow declaration order: InputTrueFalse is 20 while ShowHeader is
 * 12, and Unknown is 0.
 */
package dk.velberel.bnet.area.genericform.models

enum class GenericFormFieldType(val id: Int) {
    InputText(1),
    InputMultipleLineText(2),
    InputDate(3),
    InputDropDown(4),
    InputDropDownMultiple(5),
    InputNumeric(6),
    InputImage(7),
    InputImages(8),
    InputFile(9),
    InputSignature(10),
    InputContract(11),

    InputTrueFalse(20),
    InputTabAction(21),

    ShowHeader(12),
    ShowTextBody(13),
    ShowIconValue(14),
    ShowAvatar(15),
    ShowImage(16),
    ShowFile(17),
    ShowDate(18),
    ShowSubHeader(19),


    Unknown(0);

    companion object {
        /**
         * Returns a new array of the five contract, signature, file and image kinds on each call.
         */
        fun typesToKeepWhenFormRefresh(): Array<GenericFormFieldType> {
            return arrayOf(InputContract, InputSignature, InputFile, InputImage, InputImages)
        }
    }

}
