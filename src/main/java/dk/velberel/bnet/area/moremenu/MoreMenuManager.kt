/*
 * Decides which drawer items the logged-in user sees, gives them translated titles and a style,
 * and maps the fragment on screen back to its drawer item. One table pairs each drawer item with
 * its title string and a visibility rule. prepareNavigationLists runs every rule against the
 * current Profile and Config and stores the passing ids in a shared static set, which
 * configNavigation then reads to show or hide items. So prepareNavigationLists must run after the
 * profile is loaded and before configNavigation, and again whenever the profile changes.
 * getSelectedMenuItem works apart from the table, by the fragment's class.
 */
package dk.velberel.bnet.area.moremenu

import android.content.Context
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import androidx.fragment.app.Fragment
import com.google.android.material.navigation.NavigationView
import dk.velberel.bnet.R
import dk.velberel.bnet.api.AppConfig
import dk.velberel.bnet.api.Config
import dk.velberel.bnet.area.attendance.old.PickupFragment
import dk.velberel.bnet.area.createuserinvitation.CreatedUserListFragment
import dk.velberel.bnet.area.dataprotectionnotice.DataProtectionNoticeFragment
import dk.velberel.bnet.area.dossier.DossierFragment
import dk.velberel.bnet.area.feedback.FeedbackListFragment
import dk.velberel.bnet.area.genericform.fragments.contractsigning.ContractSigningChildListFragment
import dk.velberel.bnet.area.indexcard.IndexcardFormFragment
import dk.velberel.bnet.area.nornerex.NorneRexListFragment
import dk.velberel.bnet.area.portfolio.PortfolioListFragment
import dk.velberel.bnet.area.termination.TerminationListFragment
import dk.velberel.bnet.area.translationlanguage.TranslationLanguageFragment
import dk.velberel.bnet.contactbook.fragments.ContactBookChildListFragment
import dk.velberel.bnet.fragments.BasisForInvoicingFragment
import dk.velberel.bnet.fragments.BulletinFragment
import dk.velberel.bnet.fragments.ChildReportFragment
import dk.velberel.bnet.fragments.ContactFragment
import dk.velberel.bnet.fragments.DailyMessageFragment
import dk.velberel.bnet.fragments.FeedFragment
import dk.velberel.bnet.fragments.HolidayPeriodFragment
import dk.velberel.bnet.fragments.IllnessFragment
import dk.velberel.bnet.fragments.NewGalleryFragment
import dk.velberel.bnet.fragments.PlaydateFragment
import dk.velberel.bnet.fragments.QuestionaireFragment
import dk.velberel.bnet.fragments.RelaylogFragment
import dk.velberel.bnet.fragments.SepaFragment
import dk.velberel.bnet.fragments.VacationFragment
import dk.velberel.bnet.fragments.VacationPeriodFragment
import dk.velberel.bnet.fragments.accessmanagement.ChildAccessFragment
import dk.velberel.bnet.fragments.accessmanagement.UserAccessManagementFragment
import dk.velberel.bnet.fragments.mail.PostBoxFragment
import dk.velberel.bnet.fragments.nemplads.NotificationsFragment
import dk.velberel.bnet.fragments.nemplads.SelfServiceFragment
import dk.velberel.bnet.fragments.settings.ContactInfoFragment
import dk.velberel.bnet.fragments.vaccinationdocumentation.VaccinationDocumentationFormListFragment
import dk.velberel.bnet.fragments.voucher.VoucherListFragment
import dk.velberel.bnet.models.profile.Profile
import dk.velberel.bnet.utils.ConfigUtils.CustomerFeatureType
import dk.velberel.bnet.utils.style.NBStyle
import dk.velberel.bnet.utils.translation.TranslationManager

/**
 * Sets up the drawer menu of BNetActivity: which items the user's features allow, their
 * (Lokalise) titles and style, and which item belongs to the fragment on screen.
 */
class MoreMenuManager {

    /** A drawer item, its title and the rule that decides whether it is shown. */
    private class NavEntry(val itemId: Int, val titleRes: Int, val isAllowed: () -> Boolean)

    /**
     * All state and helpers live in the companion, so every caller shares one visible-id set and
     * one table.
     */
    companion object {
        /** Ids of the drawer items shown, decided by prepareNavigationLists. */
        private val visibleItemIds = HashSet<Int>()

        /**
         * True when at least one of the profile's children has access to the feature; an empty
         * child list gives false.
         */
        private fun anyChild(feature: CustomerFeatureType): Boolean =
            Profile.getInstance().getAllChildrenWithAccess(feature).isNotEmpty()

        /**
         * Asks AppConfig whether the item id is among Config.itemIds; several entries need both
         * this and a child with the feature.
         */
        private fun offered(itemId: Int): Boolean = AppConfig.hasItem(itemId, Config.itemIds)

        /**
         * A null list counts as empty, so without nemPladsChildList entries every rule that needs
         * them fails.
         */
        private fun hasNemPladsChildren(): Boolean =
            !Profile.getInstance().nemPladsChildList.isNullOrEmpty()

        /**
         * The table is built once, but each rule is a lambda that reads Profile and Config only
         * when prepareNavigationLists calls it, so the result follows the profile at that moment.
         * The order of entries is the order titles are set in; the order on screen comes from the
         * menu resource.
         */
        private val entries: List<NavEntry> = listOf(
            NavEntry(R.id.nav_feed, R.string.drawer_nav_feed) { true },
            NavEntry(R.id.nav_calendar_hub, R.string.drawer_nav_calendar) { true },
            NavEntry(R.id.nav_contact_book, R.string.contact_book_title) {
                // Both must hold; && stops before the profile is queried when the item is not
                // offered.
                offered(R.id.nav_contact_book) && anyChild(CustomerFeatureType.MESSENGER)
            },
            NavEntry(R.id.nav_pickup, R.string.CheckInAndOut) { anyChild(CustomerFeatureType.CHECKIN_OUT) },
            NavEntry(R.id.nav_illness, R.string.tabbar_item_sick) { offered(R.id.bnet_header_fab_sickness) },
            NavEntry(R.id.nav_vacation, R.string.Vacation) { anyChild(CustomerFeatureType.VACATION) },
            NavEntry(R.id.nav_holiday_periods, R.string.holiday_periods_toolbar_header) { offered(R.id.nav_holiday_periods) },
            NavEntry(R.id.nav_vacation_periods, R.string.drawer_nav_vacation_periods) { anyChild(CustomerFeatureType.VACATION) },
            NavEntry(R.id.nav_dailymessages, R.string.dailymessage_toolbar_header) { anyChild(CustomerFeatureType.CHECKIN_MESSAGE) },
            NavEntry(R.id.nav_gallery, R.string.title_gallery) { anyChild(CustomerFeatureType.GALLERY) },
            NavEntry(R.id.nav_bulletin, R.string.Bulletin) { anyChild(CustomerFeatureType.BULLITIN) },
            NavEntry(R.id.nav_playdate, R.string.Legeaftaler) {
                offered(R.id.nav_playdate) && anyChild(CustomerFeatureType.PLAYDATE)
            },
            NavEntry(R.id.nav_questionnaire, R.string.drawer_nav_questionnaire) { anyChild(CustomerFeatureType.PERMISSION) },
            NavEntry(R.id.nav_relaylogs, R.string.transition) { true },
            NavEntry(R.id.nav_child_report, R.string.child_report_toolbar_header) { true },
            NavEntry(R.id.nav_indexcard, R.string.IndexCardTitle) {
                offered(R.id.nav_indexcard) && anyChild(CustomerFeatureType.INDEXCARD)
            },
            NavEntry(R.id.nav_portfolio, R.string.menu_item_title_portfolio) { anyChild(CustomerFeatureType.PORTFOLIO) },
            NavEntry(R.id.nav_contract_signing, R.string.drawer_nav_contract_signing) { anyChild(CustomerFeatureType.contract_signing) },
            NavEntry(R.id.nav_voucher, R.string.more_menu_voucher_title) { anyChild(CustomerFeatureType.VOUCHER) },
            NavEntry(R.id.nav_basis_invoice, R.string.basis_for_invoicing_toolbar_header) { anyChild(CustomerFeatureType.TIME_MANAGEMENT) },
            NavEntry(R.id.nav_dossier, R.string.more_menu_dossier) { anyChild(CustomerFeatureType.DOSSIER_REPORT) },
            NavEntry(R.id.nav_vaccination_documentation, R.string.more_menu_vaccination_documentation_title) {
                anyChild(CustomerFeatureType.VACCINATION_DOCUMENTATION)
            },
            NavEntry(R.id.nav_user_feedback, R.string.more_menu_feedback_empty_view_title) { anyChild(CustomerFeatureType.USER_FEEDBACK) },
            NavEntry(R.id.nav_termination_contract, R.string.setting_menu_termination_contract_title) {
                anyChild(CustomerFeatureType.TERMINATION_CONTRACT)
            },
            NavEntry(R.id.nav_medical_result, R.string.menu_item_title_medical_results) { anyChild(CustomerFeatureType.MEDICAL_RESULT) },
            NavEntry(R.id.nav_site_presentation, R.string.site_presentation_menu_title) {
                // Shown when the profile has at least one site, whatever features its children
                // have.
                Profile.getInstance().allUniqueSitesSorted.isNotEmpty()
            },
            NavEntry(R.id.nav_contact_info, R.string.drawer_nav_contact_info) { anyChild(CustomerFeatureType.CHILD_CONTACT) },
            NavEntry(R.id.nav_contacts, R.string.contacts_toolbar_header) { anyChild(CustomerFeatureType.CHILD_CONTACT) },
            NavEntry(R.id.nav_data_protection_notice, R.string.more_menu_data_protection_notice) { true },
            NavEntry(R.id.nav_sepa, R.string.drawer_nav_sepa) { !TextUtils.isEmpty(Config.sepaIdentificationNumber) },
            NavEntry(R.id.nav_user_access_role_management, R.string.more_menu_user_administration) { true },
            NavEntry(R.id.nav_child_access_management, R.string.more_menu_child_access_management) { true },
            NavEntry(R.id.nav_create_user_invitation, R.string.menu_item_title_create_user_invitation) { true },
            NavEntry(R.id.nav_translation_language, R.string.drawer_nav_translation_language) {
                anyChild(CustomerFeatureType.AUTO_TROANSLATION)
            },
            NavEntry(R.id.nav_capacity_waiting_list, R.string.capacity_waiting_list_menu_title) {
                // Needs children in nemPladsChildList and the feature on the profile itself,
                // checked once rather than per child as anyChild does.
                hasNemPladsChildren() && Profile.getInstance().customerFeature(CustomerFeatureType.CAPACITY_WAITING_LIST)
            },
            NavEntry(R.id.nav_capacity_enrollment, R.string.capacity_enrollment_menu_title) {
                hasNemPladsChildren() && Profile.getInstance().customerFeature(CustomerFeatureType.CAPACITY_ENROLLMENT)
            },
            NavEntry(R.id.nav_capacity_booking, R.string.capacity_booking_menu_title) {
                hasNemPladsChildren() && Profile.getInstance().customerFeature(CustomerFeatureType.CAPACITY_WAITING_LIST)
            },
            NavEntry(R.id.nav_inbox, R.string.drawer_nav_mail_group_item_inbox) { offered(R.id.nav_mail_all) },
            NavEntry(R.id.nav_sendt, R.string.drawer_nav_mail_group_item_sent) { offered(R.id.nav_mail_all) },
            NavEntry(R.id.nav_archive, R.string.drawer_nav_mail_group_item_archive) { offered(R.id.nav_mail_all) },
            NavEntry(R.id.nav_deleted, R.string.drawer_nav_mail_group_item_trashbin) { offered(R.id.nav_mail_all) },
            NavEntry(R.id.nav_nemplads_self_service, R.string.drawer_nav_nemplads_self_service) { hasNemPladsChildren() },
            NavEntry(R.id.nav_nemplads_notification, R.string.drawer_nav_nemplads_notification) { hasNemPladsChildren() },
            NavEntry(R.id.nav_nemplads_guide, R.string.drawer_nav_nemplads_group_item_guide) { hasNemPladsChildren() },
            NavEntry(R.id.nav_nemplads_contact, R.string.drawer_nav_nemplads_group_item_contact_us) { hasNemPladsChildren() },
            NavEntry(R.id.nav_nemplads_rules, R.string.nemplads_rules) { hasNemPladsChildren() },
            NavEntry(R.id.nav_logout, R.string.drawer_nav_logout) { true }
        )

        /**
         * Decides, from the logged-in profile, which drawer items are shown.
         */
        @JvmStatic
        fun prepareNavigationLists() {
            // Clearing first drops ids allowed for an earlier profile; without it, items would
            // stay visible after their feature is gone.
            visibleItemIds.clear()
            for (entry in entries) {
                // Example: a profile whose only child has VACATION adds nav_vacation and
                // nav_vacation_periods, plus every entry whose rule is just true.
                if (entry.isAllowed()) {
                    visibleItemIds.add(entry.itemId)
                }
            }
        }

        /**
         * Fills the drawer with the app's menu if it has none yet and shows only the items
         * prepareNavigationLists allowed.
         */
        @JvmStatic
        fun configNavigation(navigationView: NavigationView) {
            val menu = navigationView.menu
            // An empty menu means it has not been inflated yet; inflating and titling only then
            // keeps repeat calls from adding the items a second time.
            if (menu.size() == 0) {
                navigationView.inflateMenu(R.menu.activity_bnet_drawer)
                // menu is the same Menu object the inflation filled, so the titles land on the new
                // items.
                lokaliseMenuItemTitles(menu, navigationView.context)
            }
            // Every item is checked, submenus included; an id missing from visibleItemIds, also
            // one with no entry in the table, is hidden. Called before prepareNavigationLists,
            // this hides all items.
            forEachItem(menu) { item ->
                item.isVisible = visibleItemIds.contains(item.itemId)
            }
        }

        /**
         * Gives each drawer item its title as delivered by Lokalise, falling back to the app's
         * own string.
         */
        @JvmStatic
        fun lokaliseMenuItemTitles(menuItems: Menu, context: Context) {
            for (entry in entries) {
                // Entries whose item is not in this menu are skipped instead of failing.
                val item = menuItems.findItem(entry.itemId) ?: continue
                val lokalised = TranslationManager.getLokalisedString(entry.titleRes, context)
                // A null or empty translation falls back to the string resource, so a missing
                // translation does not leave a blank title.
                item.title = if (!lokalised.isNullOrEmpty()) lokalised else context.getString(entry.titleRes)
            }
        }

        /**
         * Draws the drawer titles in the brand's font and text color.
         */
        @JvmStatic
        fun changeStyle(menuItems: Menu, context: Context) {
            // Styles every item down through submenus, with one weight, size and color for all.
            forEachItem(menuItems) { item ->
                NBStyle.menuItem(item, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background)
            }
        }

        /**
         * The drawer item that leads to the fragment, or 0 when none does.
         */
        @JvmStatic
        fun getSelectedMenuItem(fragment: Fragment?): Int {
            // Branches are tried top to bottom and the first matching type wins; a null fragment
            // or any type not listed gives 0.
            return when (fragment) {
                null -> 0
                is FeedFragment -> R.id.nav_feed
                is ContactBookChildListFragment -> R.id.nav_contact_book
                is PickupFragment -> R.id.nav_pickup
                is IllnessFragment -> R.id.nav_illness
                is VacationFragment -> R.id.nav_vacation
                is HolidayPeriodFragment -> R.id.nav_holiday_periods
                is VacationPeriodFragment -> R.id.nav_vacation_periods
                is DailyMessageFragment -> R.id.nav_dailymessages
                is NewGalleryFragment -> R.id.nav_gallery
                is BulletinFragment -> R.id.nav_bulletin
                is PlaydateFragment -> R.id.nav_playdate
                is QuestionaireFragment -> R.id.nav_questionnaire
                is RelaylogFragment -> R.id.nav_relaylogs
                is ChildReportFragment -> R.id.nav_child_report
                is IndexcardFormFragment -> R.id.nav_indexcard
                is ContactInfoFragment -> R.id.nav_contact_info
                is ContactFragment -> R.id.nav_contacts
                is PortfolioListFragment -> R.id.nav_portfolio
                is ContractSigningChildListFragment -> R.id.nav_contract_signing
                is VoucherListFragment -> R.id.nav_voucher
                is BasisForInvoicingFragment -> R.id.nav_basis_invoice
                is DossierFragment -> R.id.nav_dossier
                is VaccinationDocumentationFormListFragment -> R.id.nav_vaccination_documentation
                is FeedbackListFragment -> R.id.nav_user_feedback
                is TerminationListFragment -> R.id.nav_termination_contract
                is NorneRexListFragment -> R.id.nav_medical_result
                is DataProtectionNoticeFragment -> R.id.nav_data_protection_notice
                is SepaFragment -> R.id.nav_sepa
                is UserAccessManagementFragment -> R.id.nav_user_access_role_management
                is ChildAccessFragment -> R.id.nav_child_access_management
                is CreatedUserListFragment -> R.id.nav_create_user_invitation
                is TranslationLanguageFragment -> R.id.nav_translation_language
                is SelfServiceFragment -> R.id.nav_nemplads_self_service
                is NotificationsFragment -> R.id.nav_nemplads_notification
                is PostBoxFragment -> when (fragment.mailboxId) {
                    // The mailbox id picks the item: for example mailboxId 2 gives nav_inbox,
                    // while any id outside 1 to 4 gives 0.
                    1 -> R.id.nav_sendt
                    2 -> R.id.nav_inbox
                    3 -> R.id.nav_deleted
                    4 -> R.id.nav_archive
                    else -> 0
                }
                else -> 0
            }
        }

        private fun forEachItem(menu: Menu, action: (MenuItem) -> Unit) {
            // Walks the menu depth first: each item goes to action before the items of its
            // submenu, so a parent is handled before its children.
            for (i in 0 until menu.size()) {
                val item = menu.getItem(i)
                action(item)
                // Recursion ends at items without a submenu.
                item.subMenu?.let { forEachItem(it, action) }
            }
        }
    }
}
