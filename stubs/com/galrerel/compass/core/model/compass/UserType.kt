// Stand-in for the Compass analytics SDK (com.galrerel.compass), not served by any registry: the
// kinds of reader the tracker is told about.
package com.galrerel.compass.core.model.compass

enum class UserType { Anonymous, Logged, Paid }
