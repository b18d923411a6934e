/*
 * Lists fourteen media source kinds; reordering them changes the ordinal of each constant.
 */
package dk.velberel.bnet.api.image

enum class MediaSource {

    Unknown,
    None,
    NemData,
    Voucher,
    ContactBook,
    Contract,
    Vaccination,
    GenericForm,
    GenericFormNemData,
    MedicalResults,
    Icon,
    UserAvatar,
    Dossier,
    ContactBookThreadPortrait


}
