package app.consent

/** The App Tracking Transparency status that the platform reports. */
enum class AttStatus { NOT_REQUIRED, NOT_DETERMINED, DENIED }
