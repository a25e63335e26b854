/*
 * Maps sort choices between stored strings, LandaZoSortOption values and display string resources.
 * Each sealed subclass fixes a resource ID and an option, and the companion holds one anonymous
 * instance per subclass. getSortTypeByString turns a stored string into one of those instances,
 * and getStringBySortOption turns an option back into its string.
 */
package landaZo.common.sort

import android.util.Log
import java.io.Serializable
import landaZo.common.R

sealed class SortType : Serializable {

    abstract val sortResId: Int
    abstract val sortOption: LandaZoSortOption
    abstract class SortByBest : SortType() {
        override val sortResId: Int = R.string.landazo_common_best
        override val sortOption: LandaZoSortOption = LandaZoSortOption.BEST
    }

    abstract class SortByNewest : SortType() {
        override val sortResId: Int = R.string.landazo_common_newest
        override val sortOption: LandaZoSortOption = LandaZoSortOption.NEWEST
    }

    abstract class SortByOldest : SortType() {
        override val sortResId: Int = R.string.landazo_common_oldest
        override val sortOption: LandaZoSortOption = LandaZoSortOption.OLDEST
    }

    companion object {

        private const val SORT_TYPE_BEST = "best"
        private const val SORT_TYPE_NEWEST = "newest"
        private const val SORT_TYPE_OLDEST = "oldest"
        /**
         * The abstract subclasses are instantiated here as anonymous objects, giving one shared
         * instance per sort kind.
         */
        val SORT_BEST: SortByBest = object : SortByBest() {}
        val SORT_NEWEST: SortByNewest = object : SortByNewest() {}
        val SORT_OLDEST: SortByOldest = object : SortByOldest() {}

        fun getSortTypeByString(sortString: String?): SortType {
            return when (sortString) {
                SORT_TYPE_NEWEST -> SORT_NEWEST
                SORT_TYPE_OLDEST -> SORT_OLDEST
                SORT_TYPE_BEST -> SORT_BEST
                else -> {
                    Log.e("SORT_TYPE", "Unsupported sort type \"$sortString\"! SortingType type BEST will be used")
                    SORT_BEST
                }
            }
        }

        fun getStringBySortOption(sortOption: LandaZoSortOption): String {
            // Each option maps to the string that getSortTypeByString accepts for it, so a string
            // from here maps back to the same option.
            return when (sortOption) {
                LandaZoSortOption.BEST -> SORT_TYPE_BEST
                LandaZoSortOption.NEWEST -> SORT_TYPE_NEWEST
                LandaZoSortOption.OLDEST -> SORT_TYPE_OLDEST
            }
        }
    }
}
