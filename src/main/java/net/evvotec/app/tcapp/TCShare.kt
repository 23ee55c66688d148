/*
 * Builds a preview image for a programme entry and publishes it in a chain. shareFeed center-crops
 * the bitmap to 950x500 and stamps a bar graphic along its bottom edge. It then uploads the JPEG
 * to Firebase Storage, requests a short dynamic link, saves a TCSharedEpg record in the Realtime
 * Database and opens the system share sheet. Each step starts only inside the success callback of
 * the one before. The progress dialog shown at the start is dismissed on any failure or just
 * before the share sheet opens.
 */
package net.evvotec.app.tcapp

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.net.Uri
import android.support.v4.app.FragmentActivity

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.ShortDynamicLink
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageMetadata
import com.google.firebase.storage.UploadTask

import java.io.ByteArrayOutputStream

import net.evvotec.util.Utils
import net.evvotec.widget.TCProgressDialog

class TCShare {
    private val TAG = "TCShare"
    companion object {
        private var instance: TCShare? = null
        private fun getInstance(): TCShare? {
            return instance
        }
        private fun setInstance(share: TCShare?) {
            instance = share
        }
        /**
         * Creates the instance on the first call and returns that same object afterwards.
         */
        fun getInstant(): TCShare {
            if (getInstance() == null) {
                setInstance(TCShare())
            }
            return getInstance()!!
        }
    }
    /**
     * Firebase serializes these properties into the database node, so the property names become
     * the stored keys. shareFeed fills desc_epg_th with the message, nam_epg_th with the title,
     * and the size fields with the fixed feed size.
     */
    data class TCSharedEpg(var desc_epg_th: String?,
                      var epg_image: String?,
                      var epg_image_w: Int,
                      var epg_image_h: Int,
                      var nam_epg_th: String?,
                      var dynamic_link: String?)

    /**
     * Pixel size of every shared image; the same values are also written into the record as
     * epg_image_w and epg_image_h.
     */
    internal val feedImgW: Int = 950
    internal val feedImgH: Int = 500

    fun shareFeed(act: Activity, title: String, message: String, idEpg: Long, imgBitmap: Bitmap) {
        val dialog = TCProgressDialog()
        // The cast requires the caller to be a FragmentActivity; any other Activity throws
        // ClassCastException before anything is drawn.
        dialog.show((act as FragmentActivity).supportFragmentManager, "progress_dialog")

        val scaledOrgImg = scaleCenterCrop(imgBitmap, feedImgW, feedImgH)
        val shareImg = Bitmap.createBitmap(feedImgW, feedImgH, Bitmap.Config.ARGB_8888)
        val shareCanvas = Canvas(shareImg)
        val paint = Paint()
        paint.style = Paint.Style.FILL
        paint.color = Color.WHITE
        // White background layer. The cropped image drawn next covers the whole 950x500 area, so
        // the white shows only through transparent pixels.
        shareCanvas.drawRect(0f, 0f, feedImgW.toFloat(), feedImgH.toFloat(), paint)

        val paint2 = Paint()
        val bmpShareMark = BitmapFactory.decodeResource(act.resources, R.drawable.loox_bar_promote)
        shareCanvas.drawBitmap(scaledOrgImg, 0f, 0f, paint2)
        // Anchors the bar to the bottom edge at y = 500 - bar height; for example, an 80 px tall
        // bar is drawn from y = 420 down to 500.
        shareCanvas.drawBitmap(bmpShareMark, 0f, feedImgH.toFloat() - bmpShareMark.height, paint2)

        val bStream = ByteArrayOutputStream()
        shareImg.compress(Bitmap.CompressFormat.JPEG, 100, bStream)
        val data = bStream.toByteArray()
        // A timestamp in seconds, shared by the storage path, the database key and the link query.
        // Two shares of the same entry within one second therefore resolve to the same path and
        // key.
        val ts = System.currentTimeMillis() / 1000
        val shareImgDir = FirebaseStorage.getInstance().getReference("images/img_share/" + Globals.getFirebaseUID() + "/" + idEpg + "_" + ts + ".jpg")
        val uploadTask = shareImgDir.putBytes(data, StorageMetadata.Builder().setContentType("image/jpg").build())
        uploadTask.addOnFailureListener(object : OnFailureListener {
            override fun onFailure(e: Exception) {
                dialog.dismiss()
            }
        })
        uploadTask.addOnSuccessListener(object : OnSuccessListener<UploadTask.TaskSnapshot> {
        override fun onSuccess(taskSnapshot: UploadTask.TaskSnapshot) {
            // The link wrapped in the short dynamic link carries preview=0, while the text put in
            // the share intent uses the same base with preview=1. The short link itself is only
            // stored in the database record.
            val dynamicLinkStr = "https://media.example/loox_epg2?uuid=" + Globals.getFirebaseUID() + "&ts=" + ts
            FirebaseDynamicLinks.getInstance().createDynamicLink().setLink(Uri.parse(dynamicLinkStr + "&preview=0" + "&id_epg=" + idEpg))
                    .setDynamicLinkDomain("links.example")
                    .setIosParameters(DynamicLink.IosParameters.Builder("net.evvotec.app.loox").setAppStoreId("APP_STORE_ID").setCustomScheme("loox").build())
                    .setAndroidParameters(DynamicLink.AndroidParameters.Builder("net.evvotec.app.tcapp").build())
                    .buildShortDynamicLink().addOnCompleteListener(object : OnCompleteListener<ShortDynamicLink> {
                override fun onComplete(task: Task<ShortDynamicLink>) {
                    if (task.isSuccessful) {
                        // A successful task is assumed to carry a non-null result; the !! throws
                        // otherwise.
                        val shortLink = task.result!!.shortLink
                        val tcsharedEpg = TCSharedEpg(message, taskSnapshot.downloadUrl!!.toString(), feedImgW, feedImgH, title, shortLink.toString())
                        FirebaseDatabase.getInstance().getReference("shared_epg/" + Globals.getFirebaseUID() + "/" + idEpg + "_" + ts).setValue(tcsharedEpg, object : DatabaseReference.CompletionListener {
                            override fun onComplete(databaseError: DatabaseError?, databaseReference: DatabaseReference?) {
                                if (databaseError == null) {
                                    // Dismissing a DialogFragment can throw IllegalStateException,
                                    // for example after the activity has saved its state. The
                                    // exception is swallowed so that the share sheet still opens.
                                    try {
                                        dialog.dismiss()
                                    } catch (e:IllegalStateException) {
                                    }
                                    val shareIntent = Intent(Intent.ACTION_SEND)
                                    shareIntent.type = "text/plain"
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, dynamicLinkStr + "&preview=1" + "&id_epg=" + idEpg)
                                    act.startActivity(Intent.createChooser(shareIntent, "Share via."))
                                } else {
                                    dialog.dismiss()
                                }
                            }
                        })
                    } else {
                        dialog.dismiss()
                    }
                }
            })
        }
        })
    }
    /**
     * Scales the source so it covers the target, centers it, and crops the overflow. For example,
     * 1000x1000 into 950x500 gives xScale 0.95 and yScale 0.5, so scale is 0.95. The scaled image
     * is 950x950, left is 0 and top is (500 - 950) / 2 = -225. That trims 225 px from the top and
     * from the bottom.
     */
    fun scaleCenterCrop(source: Bitmap, newWidth: Int, newHeight: Int): Bitmap {
        val sourceWidth = source.width
        val sourceHeight = source.height
        // Compute the scaling factors to fit the new height and width, respectively.
        // To cover the final image, the final scaling will be the bigger
        // of these two.
        val xScale = newWidth.toFloat() / sourceWidth
        val yScale = newHeight.toFloat() / sourceHeight
        val scale = Math.max(xScale, yScale)
        // Now get the size of the source bitmap when scaled
        val scaledWidth = scale * sourceWidth
        val scaledHeight = scale * sourceHeight
        // Let's find out the upper left coordinates if the scaled bitmap
        // should be centered in the new size give by the parameters
        val left = (newWidth - scaledWidth) / 2
        val top = (newHeight - scaledHeight) / 2

        // The target rectangle for the new, scaled version of the source bitmap will now
        // be
        val targetRect = RectF(left, top, left + scaledWidth, top + scaledHeight)
        // Finally, we create a new bitmap of the specified size and draw our new,
        // scaled bitmap onto it.
        val dest = Bitmap.createBitmap(newWidth, newHeight, source.config)
        val canvas = Canvas(dest)
        canvas.drawBitmap(source, null, targetRect, null)
        return dest
    }
    fun shareReward(act:Activity , title:String , message :String , idReward:Long, imgBitmap: Bitmap){
        Utils.showNotifyToast(act , "FIXME - must implement!!" )
    }
}
