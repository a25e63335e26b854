// Stand-in for the comments SDK's public surface (landaZo.common.model), not served by any
// registry: the answer of LandaZo.startSSO.
package landaZo.common.model

class StartSSOResponse(val codeA: String?)
