/*
 * Holds the string keys under which GADimensionHelper stores analytics dimensions. The content_*
 * keys describe the viewed article, is_logged_in goes into the user dimensions, and
 * deployment_version holds the fixed build string. Sharing these constants keeps writers and
 * readers of the maps on the same names.
 */
package com.ixdavio.android.utils

class DIMS {
    companion object {
        const val CONTENT_TITLE = "content_title"
        const val CONTENT_SECTION = "content_section"
        const val CONTENT_SUBSECTION = "content_subsection"
        const val CONTENT_CATEGORY = "content_category"
        const val CONTENT_RESTRICTION = "content_restriction"
        const val CONTENT_TYPE = "content_type"
        const val CONTENT_ADPROMO = "content_adpromo"
        const val CONTENT_ID = "content_id"
        const val CONTENT_AUTHORS = "content_authors"
        const val CONTENT_TOPICS = "content_topics"
        const val CONTENT_HEADLINE_WORD_COUNT = "content_headline_word_count"
        const val CONTENT_EST_READING_TIME = "content_est_reading_time"
        const val CONTENT_BODY_WORD_COUNT = "content_body_word_count"
        const val CONTENT_GENRE = "content_genre"

        const val IS_LOGGED_IN = "is_logged_in"

        const val DEPLOYMENT_VERSION = "deployment_version"
    }
}
