package app.ipc.factory

import android.os.IBinder
import app.xts.IpcChannel
import net.quaritor.ixlavex.ipc.model.Consumer

/** Watches a consumer's binder: when its process dies, the consumer is removed. */
class ConsumerHandler(private val consumer: Consumer, private val channel: IpcChannel) : IBinder.DeathRecipient {
    override fun binderDied() {
        channel.removeConsumerById(consumer.uniqueId)
    }
}
