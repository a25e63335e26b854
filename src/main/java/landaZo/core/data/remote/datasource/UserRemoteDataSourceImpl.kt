/*
 * Fetches a user from AuthorizationService by postId and maps it to the domain User. Failures go
 * through debugHandlingException, as in the profile data source.
 */
package landaZo.core.data.remote.datasource

import javax.inject.Inject
import landaZo.core.data.api.service.AuthorizationService
import landaZo.core.data.remote.RemoteMapper
import landaZo.core.data.remote.model.responses.LandaZoResponse
import landaZo.core.data.source.user.UserDataSourceContract
import landaZo.core.domain.model.User

class UserRemoteDataSourceImpl @Inject constructor(
    private val authorizationService: AuthorizationService
) :
    UserDataSourceContract.Remote {

    override suspend fun getUser(postId: String): LandaZoResponse<User> {
        return try {
            // If the awaited user is null, the mapper is skipped and Success wraps null rather
            // than ending in the catch branch.
            LandaZoResponse.Success(
                authorizationService.getUser(
                    postId
                ).await()?.let { RemoteMapper.UserMapper.toDomain(it) }
            )
        } catch (ex: Exception) {
            debugHandlingException(ex)
        }
    }
}
