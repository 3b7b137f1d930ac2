package norvolin

import android.content.Context
import app.application.XTSApplication
import dagger.Module
import dagger.Provides

/** Provides the context the IPC service's graph works with: the one set on XTSApplication. */
@Module
class AppModule {
    @Provides
    fun provideContext(app: XTSApplication): Context = app.context
}
