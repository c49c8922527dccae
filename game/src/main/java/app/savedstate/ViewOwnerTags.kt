package app.savedstate

import android.view.View

/**
 * Stores [owner] as this view's tag under [TagIds.viewOwner].
 * @param owner the owner to attach to the view
 */
fun View.setViewOwner(owner: SavedStateOwner) {
    // The owner is read back only through the same TagIds.viewOwner key.
    setTag(TagIds.viewOwner, owner)
}
