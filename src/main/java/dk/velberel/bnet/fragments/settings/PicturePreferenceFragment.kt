/*
 * Lets the user choose whose profile picture to change from a preference screen: themself, one of
 * their children or a pickup person. It then opens a square-cropping image picker for that person.
 * onCreate starts the network request for pickup persons and at once builds the list without them.
 * When the response arrives, buildList runs again and rebuilds the screen with a pickup section. A
 * tap first checks the media permissions for the running Android version and opens the picker when
 * the check reports allowed or not given.
 */
package dk.velberel.bnet.fragments.settings

import android.Manifest
import android.annotation.TargetApi
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.preference.Preference
import android.preference.PreferenceCategory
import android.preference.PreferenceFragment
import android.view.MenuItem
import androidx.annotation.RequiresApi
import com.ckdroid.dynamicpermissions.PermissionStatus
import com.ckdroid.dynamicpermissions.PermissionUtils
import com.github.dhaval2404.imagepicker.ImagePicker
import com.google.gson.annotations.SerializedName
import dk.velberel.bnet.R
import dk.velberel.bnet.activities.SettingsActivity
import dk.velberel.bnet.api.NetworkListener
import dk.velberel.bnet.api.UrlHandler
import dk.velberel.bnet.api.VolleyFeedHandles
import dk.velberel.bnet.models.profile.Profile
import dk.velberel.bnet.utils.Alert.AlertManager
import dk.velberel.bnet.utils.MediaUtils.MediaUtil
import java.io.File
import java.io.Serializable

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
class PicturePreferenceFragment : PreferenceFragment() {

    /**
     * Build a list of the profile, their children and their pickup persons.
     */
    private fun buildList(pickupPersons: Array<PickupPerson>?) {
        // With a profile id of 0 nothing is added and the screen stays empty, also after pickup
        // persons arrive.
        if (Profile.getInstance().id != 0) {
            addPreferencesFromResource(R.xml.pref_picture)

            val root = preferenceScreen
            // Clearing first means the second call, after pickup persons load, rebuilds every
            // section instead of adding to the earlier ones.
            root.removeAll()

            val head = PreferenceCategory(activity)
            head.setTitle(R.string.select_user_to_change_profile_picture_of)
            root.addPreference(head)

            val you = PreferenceCategory(activity)
            you.setTitle(R.string.profile_picker_user_list_you_title)
            root.addPreference(you)
            you.addPreference(
                getPreferenceItem(
                    Profile.getInstance().displayName, Profile.getInstance().id
                )
            )

            val children = PreferenceCategory(activity)
            children.setTitle(R.string.profile_picker_user_list_children_title)
            root.addPreference(children)
            for (child in Profile.getInstance().childList) {
                children.addPreference(getPreferenceItem(child.displayName, child.id))
            }

            val pickup = PreferenceCategory(activity)
            // With null, as in the first call from onCreate, the pickup section is left out
            // altogether.
            if (pickupPersons != null) {
                pickup.setTitle(R.string.profile_picker_user_list_pickupperson_title)
                root.addPreference(pickup)
                for (person in pickupPersons) {
                    pickup.addPreference(getPreferenceItem(person.name, person.id))
                }
            }
            setHasOptionsMenu(true)
        }
    }

    /**
     * @param profileId int of the user to which the image should be set on
     */
    private fun getPreferenceItem(name: String?, profileId: Int): Preference {
        val preferenceItem = Preference(activity)
        preferenceItem.title = name
        // The profile id is captured for each entry, so a tap opens the picker for the person
        // whose row was tapped.
        preferenceItem.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            // Below Android 13 (TIRAMISU) the write storage permission is checked. From 13 on, the
            // image and video media permissions are checked instead, both under request code 123.
            val result  = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                PermissionUtils.checkAndRequestPermissions(this.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    123, false
                )
            } else {
                PermissionUtils.checkAndRequestPermissions(this.activity, arrayListOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO),
                    123, false
                )
            }

            // Allowed and not given both open the picker, and a permanent denial shows advice on
            // media and file access. Any other status does nothing.
            when (result.finalStatus) {
                PermissionStatus.ALLOWED -> {
                    openPhotoRequest(profileId)
                }

                PermissionStatus.NOT_GIVEN -> {
                    openPhotoRequest(profileId)
                }

                PermissionStatus.DENIED_PERMANENTLY -> {
                    AlertManager.showPermissionAdviceMediaAndFiles(context)
                }

                else -> {}
            }
            // Returning true marks the click as handled.
            true
        }
        return preferenceItem
    }

    private fun createImageFile(profileId: Int): File {
        val storageDir = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES
        )
        return File.createTempFile("" + profileId, ".jpg", storageDir)
    }

    companion object {
        private const val INPUT_FILE_REQUEST_CODE: Int = 1
        private const val mId: Int = 0
        private val mCameraPhotoPath: String? = null
    }

    private fun openPhotoRequest(forProfileId: Int) {
        // The picker crops to a square, limits the result to 500 by 500 and is started with the
        // profile id as its request code.
        ImagePicker.with(activity)
            .cropSquare()
            .compress(1024)
            .maxResultSize(500, 500)
            .start(forProfileId)
    }

    @Deprecated("deprecated")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The action bar home button opens SettingsActivity. Other items go to the default
        // handling.
        if (id == android.R.id.home) {
            startActivity(Intent(activity, SettingsActivity::class.java))
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Gson fills these fields from the JSON keys Id, Name and ProfileImageId given in the
     * annotations.
     */
    class PickupPerson internal constructor(
        @SerializedName("Id") val id: Int,
        @SerializedName("Name") val name: String,
        @SerializedName("ProfileImageId") val ProfileImageId: Int
    ) : Serializable

    @Deprecated("deprecated")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The request runs asynchronously, so buildList(null) below shows the list first, and the
        // response later calls buildList again.
        requestPickupPerson()
        buildList(null)
    }

    @Deprecated("deprecated")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick gives a result code other than OK and is ignored; a result without an
        // intent or uri is ignored as well.
        if (resultCode == Activity.RESULT_OK && data?.data != null) {
            Uri.parse(
                MediaUtil.getPathFromImagePicker(
                    activity, data.data!!
                ) ?: return
            )
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    private fun requestPickupPerson() {
        val listener: NetworkListener<Array<PickupPerson>> =
            object : NetworkListener<Array<PickupPerson>> {
                // Rebuilds the whole screen, now with the pickup section.
                override fun acceptResponse(data: Array<PickupPerson>) {
                    buildList(data)
                }

                override fun onError(error: String?, statusCode: Int, data: ByteArray?) {
                    // On failure an error alert with a fixed code is shown, and the list built
                    // without pickup persons stays as it is.
                    AlertManager.showErrorCode(context, "925")
                }
            }
        val handles = VolleyFeedHandles(context)
        handles.pickupPersons(UrlHandler.RequestPath.PICKUP_PERSONS, listener)
    }
}
