/*
 * Adapts ProfileService's profile endpoints to the remote profile data-source contract, turning
 * each awaited network result into a domain value. Each method calls the service, awaits the
 * deferred result, maps it through the matching RemoteMapper and wraps it. The class holds no
 * state beyond the injected service, so its calls need no particular order.
 */
package landaZo.core.data.remote.datasource

import javax.inject.Inject
import landaZo.core.data.api.service.ProfileService
import landaZo.core.data.remote.RemoteMapper
import landaZo.core.data.remote.model.requests.FollowRequest
import landaZo.core.data.remote.model.requests.SingleUseTokenRequest
import landaZo.core.data.remote.model.responses.LandaZoResponse
import landaZo.core.data.source.profile.ProfileDataSourceContract
import landaZo.core.domain.model.Cursor
import landaZo.core.domain.model.Post
import landaZo.core.domain.model.PostsResponse
import landaZo.core.domain.model.Profile

/**
 * Each call wraps the service result in LandaZoResponse.Success. Any exception is passed to
 * debugHandlingException, and its result is returned instead of being thrown.
 */
class ProfileRemoteDataSourceImpl @Inject constructor(
    private val profileService: ProfileService
) :
    ProfileDataSourceContract.Remote {

    /**
     * The mapper runs inside the try block, so an exception thrown while mapping also ends in the
     * catch branch.
     */
    override suspend fun getProfile(postId: String, userId: String): LandaZoResponse<Profile> {
        return try {
            LandaZoResponse.Success(
                RemoteMapper.ProfileMapper.toDomain(
                    profileService.getProfile(
                        postId,
                        userId
                    ).await()
                )
            )
        } catch (ex: Exception) {
            debugHandlingException(ex)
        }
    }

    override suspend fun getPosts(
        postId: String,
        userId: String, cursor: Cursor
    ): LandaZoResponse<PostsResponse> {
        return try {
            // mapNotNullTo fills this list in place, so it keeps the service's item order.
            val mappedPosts: ArrayList<Post> = arrayListOf()
            // The cursor's offset and pageSize are forwarded unchanged; for example, offset 20
            // with pageSize 10 asks for items 21 to 30.
            val posts = profileService.getPosts(
                postId,
                userId,
                cursor.offset,
                cursor.pageSize
            ).await()
            // Each item is mapped together with the response's users list. Items for which the
            // mapper returns null are dropped, so a page can hold fewer posts than pageSize.
            posts.items.mapNotNullTo(mappedPosts) {
                RemoteMapper.PostMapper.toDomain(it, posts.users)
            }
            // The next cursor is mapped from the server's cursor, not computed from the request.
            LandaZoResponse.Success(
                PostsResponse(
                    mappedPosts,
                    RemoteMapper.CursorMapper.toDomain(posts.cursor)
                )
            )
        } catch (ex: Exception) {
            debugHandlingException(ex)
        }
    }

    override suspend fun follow(postId: String, userId: String): LandaZoResponse<Unit> {
        return try {
            // userId is sent in a FollowRequest body here, while unFollow passes it as a separate
            // argument.
            LandaZoResponse.Success(
                profileService.follow(
                    postId = postId, body = FollowRequest(userId)
                ).await()
            )
        } catch (ex: Exception) {
            debugHandlingException(ex)
        }
    }

    override suspend fun unFollow(postId: String, userId: String): LandaZoResponse<Unit> {
        return try {
            LandaZoResponse.Success(
                profileService.unFollow(
                    postId = postId,
                    userId = userId
                ).await()
            )
        } catch (ex: Exception) {
            debugHandlingException(ex)
        }
    }

    override suspend fun getSingleUseToken(
        postId: String,
        accessToken: String,
        owToken: String
    ): LandaZoResponse<String> {
        return try {
            val response = profileService.getSingleUseToken(
                postId = postId,
                singleUseTokenRequest = SingleUseTokenRequest(accessToken, owToken)
            ).await()
            // Only the token string is kept from the response.
            LandaZoResponse.Success(response.singleUseToken)
        } catch (ex: Exception) {
            debugHandlingException(ex)
        }
    }
}
