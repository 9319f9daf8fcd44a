/*
 * Orders custom drives by comparing their letters with compareValues.
 */
package io.pelnoria.swiff.data.repository

private class CustomDriveLetterComparator : Comparator<CustomDrive> {
    override fun compare(a: CustomDrive, b: CustomDrive): Int = compareValues(a.letter, b.letter)
}
