package app.savedstate

import android.view.View
import androidx.savedstate.SavedStateRegistryOwner

/**
 * Stores [owner] as this view's tag under [R.id.viewOwner].
 * @param owner the owner to attach to the view
 */
fun View.setViewOwner(owner: SavedStateRegistryOwner) {
    // The owner is read back only through the same R.id.viewOwner key.
    setTag(R.id.viewOwner, owner)
}
