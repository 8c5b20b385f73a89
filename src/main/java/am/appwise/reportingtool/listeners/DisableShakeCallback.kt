/*
 * A single-method fun interface, so callers such as the tests can pass a lambda.
 */
package am.appwise.reportingtool.listeners

fun interface DisableShakeCallback {
    fun disableShake()
}
