/*
 * Models a full article on top of the teaser fields and decodes its loosely typed asset config
 * into a typed gallery, image, video or HTML asset. The asset config arrives as a map, so each
 * accessor first checks the asset type string, then round-trips the map through Gson JSON into the
 * target class. A type mismatch or conversion error is logged and turned into null, so callers
 * need only a null check.
 */
package com.ralsabex.nativecore.models.arc

import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * A null language falls back to "es", whether it is defaulted or passed explicitly.
 */
open class ArticleModel(
        id: String,
        contentType: String,
        headline: String,
        subheadline: String?,
        canonicalUrl: String,
        primarySection: SectionModel?,
        subsection: SectionModel?,
        displayDate: String,
        authors: List<AuthorModel>,
        adPromo: String,
        socialShare: SocialShareModel,
        description: String,
        contentElements: List<Any>,
        assetType: String,
        assetConfig: HashMap<String, Any?>?,
        contentRestriction: String = "standard",
        tags: List<TagModel> = emptyList(),
        publishedDate: String? = null,
        disableComments: Boolean = false,
        disableAds: Boolean = false,
        editorsNote: String? = null,
        firstPublishDate: String? = null,
        corrections: List<Correction>? = null,
        editorialGenre: String? = null,
        location: String? = null,
        language: String? = "es",
        timeToRead: TimeToReadModel? = null,
        trustProjectIndicator: Any? = null
) : TeaserModel(id,
        contentType,
        headline,
        subheadline,
        canonicalUrl,
        primarySection,
        subsection,
        displayDate,
        authors,
        contentRestriction = contentRestriction,
        language = language ?: "es",
        corrections = corrections) {

    companion object {
        const val TAG = "ArticleModel"
    }

    @JvmField val adPromo = adPromo
    @JvmField val socialShare = socialShare
    @JvmField val description = description
    @JvmField val contentElements = contentElements
    @JvmField val assetType = assetType
    @JvmField val assetConfig = assetConfig
    @JvmField val tags = tags
    @JvmField val publishedDate = publishedDate
    @JvmField val disableComments = disableComments
    @JvmField val disableAds = disableAds
    @JvmField val editorsNote = editorsNote
    @JvmField val firstPublishDate = firstPublishDate
    @JvmField val editorialGenre = editorialGenre
    @JvmField val location = location
    val timeToRead = timeToRead
    val trustProjectIndicator = trustProjectIndicator

    /**
     * Serializing the map to JSON and parsing it back lets Gson build T from untyped map data;
     * inline with reified T is what lets the TypeToken capture the concrete type.
     */
    inline fun <reified T> convertAsset(): T {
        val assetJson: String = Gson().toJson(this.assetConfig)
        return Gson().fromJson(
                assetJson,
                object : TypeToken<T>() {}.type)
    }

    /**
     * Throwing inside the try sends a type mismatch down the same log-and-null path as a Gson
     * failure.
     */
    fun gallery(): ArticleGalleryAssetModel? {
        return try {
            if (this.assetType != ArticleImageAssetModel.TYPE_GALLERY) {
                throw  Exception("no gallery asset")
            }

            convertAsset<ArticleGalleryAssetModel>()
        } catch (error: Exception) {
            Log.e(ArticleModel.TAG, error.message.toString())
            null
        }
    }

    fun image(): ArticleImageAssetModel? {
        return try {
            if (this.assetType != ArticleImageAssetModel.TYPE_IMAGE) {
                throw  Exception("no image asset")
            }

            convertAsset<ArticleImageAssetModel>()
        } catch (error: Exception) {
            Log.e(ArticleModel.TAG, error.message.toString())
            null
        }
    }

    fun video(): ArticleVideoAssetModel? {
        return try {
            if (this.assetType != ArticleImageAssetModel.TYPE_VIDEO) {
                throw  Exception("no video asset")
            }

            convertAsset<ArticleVideoAssetModel>()
        } catch (error: Exception) {
            Log.e(ArticleModel.TAG, error.message.toString())
            null
        }
    }

    /**
     * Unlike the other accessors, the type is compared with a literal rather than a constant.
     */
    fun html(): ArticleHtmlAssetModel? {
        return try {
            if (this.assetType != "html") {
                throw  Exception("no html asset")
            }

            convertAsset<ArticleHtmlAssetModel>()
        } catch (error: Exception) {
            Log.e(ArticleModel.TAG, error.message.toString())
            null
        }
    }
}
