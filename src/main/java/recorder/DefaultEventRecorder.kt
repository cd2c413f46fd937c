package recorder

import android.app.Application
import android.content.pm.PackageManager
import build.BuildManager
import identity.IdGenerator
import session.Session

class DefaultEventRecorder(
    private val application: Application,
    private val packageManager: PackageManager,
    private val buildManager: BuildManager,
    private val session: Session,
    private val idGenerator: IdGenerator
) : EventRecorder
