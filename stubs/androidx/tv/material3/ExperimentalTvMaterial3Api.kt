// Stand-in for androidx.tv:tv-material (not served here): the opt-in marker of its experimental API.
package androidx.tv.material3

@RequiresOptIn(message = "This tv-material API is experimental and may change.")
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION)
annotation class ExperimentalTvMaterial3Api
