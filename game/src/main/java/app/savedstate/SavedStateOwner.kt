package app.savedstate

import androidx.savedstate.SavedStateRegistryOwner

typealias SavedStateOwner = SavedStateRegistryOwner

/** The id resources that aapt makes from res/values/ids.xml. */
typealias TagIds = R.id
