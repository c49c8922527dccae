// Stand-in for outside code that no registry serves: the reporter that
// SuppressionHandler.createReporter() makes. No member of it is called.
package x8

class b_2 : c_2
