/*
 * Runs the screen for creating a contact or editing an existing one: it collects a name, a status
 * text, an avatar image, a presence choice and a last-seen time, and stores them through the Rush
 * ORM. onCreate loads or creates the Contact and fills the views from it. The gallery picker and
 * the date-time dialog then change either the views or the contact's lastConnection in place. The
 * Save menu action validates the text fields, copies the view state into the same Contact, writes
 * the avatar into private storage and saves. The launch helper decides the mode by passing or
 * omitting ARG_CONTACT_ID.
 */
package com.zenletia.fakechatconversation

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.provider.MediaStore
import android.text.format.DateFormat
import android.text.format.DateUtils
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import co.uk.rushorm.core.RushSearch

import com.zenletia.fakechatconversation.database.Contact
import com.zenletia.fakechatconversation.instrumentation.ImageUtils
import com.zenletia.fakechatconversation.instrumentation.StringUtils
import com.zenletia.fakechatconversation.ui.BaseActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

import com.kunzisoft.switchdatetime.SwitchDateTimeDialogFragment

import kotlinx.android.synthetic.main.activity_edit_or_create_contact.*

import java.io.File
import java.io.FileOutputStream
import java.util.Date

class EditOrCreateContactActivity : BaseActivity() {

    /**
     * Shared by every listener and by saveContact; editing mutates this one instance until save()
     * persists it.
     */
    var contact: Contact? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_or_create_contact)

        // Show the Up button in the action bar.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Load contact if Edit mode is active, otherwise create a new contact.
        contact = if (intent.hasExtra(ARG_CONTACT_ID)) {
            title = getString(R.string.edit_contact)
            Log.d(TAG, "Edit: ${intent.getStringExtra(ARG_CONTACT_ID)}")
            // Edit mode looks up the record by the id string from the intent; the rest of onCreate
            // dereferences the result with !!.
            RushSearch().whereId(intent.getStringExtra(ARG_CONTACT_ID)).findSingle(Contact::class.java)
        } else {
            title = getString(R.string.create_contact)
            // Create mode starts from a blank-named Contact; its lastConnection must be non-null
            // because the last-seen text below reads it with !!.
            Contact("")
        }

        // Request image from gallery.
        fabChooseImage.setOnClickListener {
            val pickImageIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            // The picked image comes back in onActivityResult under REQUEST_CODE_IMAGE_CHOOSER.
            startActivityForResult(pickImageIntent, REQUEST_CODE_IMAGE_CHOOSER)
        }

        // Load image preview.
        if (contact?.image != null) {
            // contact.image holds only a file name inside the private "images" directory written
            // by saveToInternalStorage.
            val bitmap = ImageUtils.loadImageFromStorage(this, contact!!.image!!)
            if (bitmap != null) {
                cimAvatar.setImageBitmap(ImageUtils.resizeFromMaxWidth(bitmap, 150))
            } else {
                cimAvatar.setImageResource(R.drawable.avatar_contact)
            }
        } else {
            cimAvatar.setImageResource(R.drawable.avatar_contact)
        }

        // Check RadioButton previously selected.
        if ((contact!!.hideLastViewed != null && contact!!.hideLastViewed!!)
                || (contact!!.isOnline != null && contact!!.isOnline!!)
                || (contact!!.isWriting != null && contact!!.isWriting!!)) {
            // The custom last-seen text is hidden whenever a preset status applies; if several
            // flags are true the first matching branch wins, e.g. hideLastViewed and isOnline both
            // true checks only radioHideLastViewed.
            tvLastViewed.visibility = View.GONE
            when {
                contact!!.hideLastViewed != null && contact!!.hideLastViewed!! -> radioHideLastViewed.isChecked = true
                contact!!.isOnline != null && contact!!.isOnline!! -> radioOnline.isChecked = true
                contact!!.isWriting != null && contact!!.isWriting!! -> radioWriting.isChecked = true
            }
        } else {
            // No flag set, or all null, means the contact uses a custom last-seen time, so the
            // editable text is shown.
            radioCustom.isChecked = true
            tvLastViewed.visibility = View.VISIBLE
        }

        // Listen for change status selection
        rgLastViewStatus.setOnCheckedChangeListener { _, i ->
            if (i == R.id.radioCustom) {
                tvLastViewed.visibility = View.VISIBLE
            } else {
                tvLastViewed.visibility = View.GONE
            }
        }

        // Populate
        contact?.also { contact ->
            contact.name?.also {
                // append rather than setText places the cursor after the loaded text.
                tilProfileName.editText?.append(it)
            }
            contact.status?.also {
                tilStatus.editText?.append(it)
            }
        }

        // Show the hour on which the user last saw the contact
        if (DateUtils.isToday(contact!!.lastConnection!!)) {
            // lastConnection is epoch milliseconds; "hh:mm a" renders 14:05 as "02:05 PM" in an
            // English locale.
            tvLastViewed.text = getString(R.string.last_seen_today_at__, DateFormat.format("hh:mm a", contact!!.lastConnection!!).toString())
        } else {
            // "E" gives the short weekday, which some locales end with a period; that period is
            // stripped and the first letter upper-cased, so "mar." becomes "Mar".
            tvLastViewed.text = getString(R.string.last_seen___at__, DateFormat.format("E", contact!!.lastConnection!!).toString().replace(".", "").capitalize(), DateFormat.format("hh:mm a", contact!!.lastConnection!!))
        }

        // Click to pick the date and time the contact was last seen.
        tvLastViewed.setOnClickListener {

            val dateTimeFragment = SwitchDateTimeDialogFragment.newInstance(
                    getString(R.string.last_viewed),
                    getString(android.R.string.ok),
                    getString(R.string.cancel)
            )

            // The dialog opens at the stored time instead of the current time.
            dateTimeFragment.setDefaultDateTime(Date(contact!!.lastConnection!!))

            dateTimeFragment.setOnButtonClickListener(object : SwitchDateTimeDialogFragment.OnButtonClickListener {
                override fun onPositiveButtonClick(date: Date?) {
                    // Only the in-memory contact changes here; nothing is persisted until Save.
                    contact!!.lastConnection = date!!.time
                    if (DateUtils.isToday(contact!!.lastConnection!!)) {
                        tvLastViewed.text = getString(R.string.last_seen_today_at__, DateFormat.format("hh:mm a", contact!!.lastConnection!!).toString())
                    } else {
                        tvLastViewed.text = getString(R.string.last_seen___at__, DateFormat.format("E", contact!!.lastConnection!!).toString().replace(".", "").capitalize(), DateFormat.format("hh:mm a", contact!!.lastConnection!!))
                    }
                }

                // Cancel leaves lastConnection and the label unchanged.
                override fun onNegativeButtonClick(date: Date?) {}
            })

            dateTimeFragment.show(supportFragmentManager, "DATE_TIME")

        }

        // The banner is built in code and added to adViewContainer after the layout is set.
        showAds()

    }

    private fun showAds() {

        val adView = AdView(this)
        adView.adSize = AdSize.BANNER
        adView.adUnitId = "YOUR_AD_UNIT_ID"
        adView.fitsSystemWindows = true
        adViewContainer.addView(adView)

        val adRequest = AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID_1")
                .addTestDevice("YOUR_TEST_DEVICE_ID_2")
                .build()
        adView.loadAd(adRequest)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_IMAGE_CHOOSER && resultCode == Activity.RESULT_OK) {
            data?.also {
                // Only the preview changes; saveContact later reads the bitmap back from
                // cimAvatar, so an unsaved pick is lost when the screen closes.
                val imageStream = contentResolver.openInputStream(it.data!!)
                val firstPhotoBitmap = imageStream!!.use { BitmapFactory.decodeStream(it) }
                cimAvatar.setImageBitmap(firstPhotoBitmap)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_edit_contact, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Both actions still fall through to the superclass call, whose return value is passed
        // back.
        when (item!!.itemId) {
            android.R.id.home -> finish()
            R.id.action_save -> saveContact()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun saveContact() {

        // Retrieve data inputted.
        val name = tilProfileName.editText!!.text.toString()
        val status = tilStatus.editText!!.text.toString()

        // Validate that all fields are filled
        var hasError = false

        // Both fields are checked before returning, so every empty field shows its error at once.
        if (name.isEmpty()) {
            tilProfileName.error = getString(R.string.this_field_is_required)
            hasError = true
        }

        if (status.isEmpty()) {
            tilStatus.error = getString(R.string.this_field_is_required)
            hasError = true
        }

        if (!hasError) {

            // Assign values to model.
            contact?.name = name
            contact?.status = status
            // The three radio states map onto three separate flags; a checked custom option leaves
            // all three false, which onCreate reads back as the custom case.
            contact?.hideLastViewed = radioHideLastViewed.isChecked
            contact?.isWriting = radioWriting.isChecked
            contact?.setOnline(radioOnline.isChecked)

            // Process image selected.
            val drawable: Drawable = cimAvatar.drawable
            // Whatever cimAvatar currently shows is stored, including the default avatar drawable
            // when no image was picked.
            val bitmap = ImageUtils.drawableToBitmap(this, drawable)
            if (bitmap != null) {
                // A new 16-character random name is produced on every save, and the contact keeps
                // only that name.
                val imageFile = "${StringUtils.getRandomString(16)}.jpg"
                saveToInternalStorage(bitmap, imageFile)
                contact?.image = imageFile
            }

            // Save new contact.
            if (contact?.id != null) {
                // The message is chosen before save(), so an id on the contact at this point marks
                // edit mode.
                Toast.makeText(this, R.string.contact_updated_successfully, Toast.LENGTH_LONG).show()
            } else {
                Toast.makeText(this, R.string.contact_created_successfully, Toast.LENGTH_LONG).show()
            }

            contact?.save()

            // Closing right after save returns to the caller, which sees the stored record.
            finish()

        }

    }

    // Save image to internal storage.
    private fun saveToInternalStorage(bitmapImage: Bitmap, fileName: String): String {
        // Files go to the app-private "images" directory, which getDir creates if it is missing,
        // so only this app can read them.
        val cw = ContextWrapper(applicationContext)
        val directory = cw.getDir("images", Context.MODE_PRIVATE)
        val mypath = File(directory, fileName)

        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(mypath)
            // The bitmap is scaled to a 200-pixel maximum width and written as PNG; use closes the
            // stream even when compress throws.
            fos.use { ImageUtils.resizeFromMaxWidth(bitmapImage, 200).compress(Bitmap.CompressFormat.PNG, 90, it) }
        } catch (e: Exception) {
            // Write errors are printed and not rethrown to saveContact.
            e.printStackTrace()
        }

        // Returns the directory path, not the full file path.
        return directory.absolutePath
    }

    companion object {

        val TAG = EditOrCreateContactActivity::class.java.simpleName
        /**
         * Lets onActivityResult tell results from this screen's gallery request apart from any
         * other request.
         */
        private const val REQUEST_CODE_IMAGE_CHOOSER = 32

        /**
         * The extra's presence alone selects edit mode in onCreate.
         */
        const val ARG_CONTACT_ID = "ARG_CONTACT_ID"

        fun launch(context: Context, contactId: String?) {
            Intent(context, EditOrCreateContactActivity::class.java)
                    .also {
                        // A null id leaves the extra unset, which opens the screen in create mode.
                        contactId?.also { contactId ->
                            it.putExtra(ARG_CONTACT_ID, contactId)
                        }
                        context.startActivity(it)
                    }
        }
    }

}
