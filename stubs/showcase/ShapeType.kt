// Stand-in for the showcase tour library's focus shapes (the library is not served here), written
// from the app's calls only: ImageListActivity and MainActivity pick ROUNDED_RECTANGLE or CIRCLE.
package showcase

enum class ShapeType {
    CIRCLE,
    ROUNDED_RECTANGLE
}
