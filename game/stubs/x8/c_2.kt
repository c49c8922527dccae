// Stand-in for outside code that no registry serves: the reporter type that
// SuppressionHandler.createReporter() returns. No member of it is called.
package x8

interface c_2
