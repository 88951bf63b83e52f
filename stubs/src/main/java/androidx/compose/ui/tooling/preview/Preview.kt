// Stand-in for androidx.compose.ui:ui-tooling-preview, which no registry here serves: the
// annotation that marks a composable for the IDE's preview. Nothing reads it at run time.
package androidx.compose.ui.tooling.preview

@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.ANNOTATION_CLASS)
annotation class Preview(val showBackground: Boolean = false)
