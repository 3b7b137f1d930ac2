package app.crashreport

import java.nio.file.Path
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory
import org.apache.sshd.server.SshServer
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider
import org.apache.sshd.sftp.server.SftpSubsystemFactory

/**
 * Stand-in for the server that receives crash reports: an Apache MINA SSHD SFTP server on this
 * machine, on a free port, storing what it receives under root. It takes any account.
 */
class SftpServer(root: Path) : AutoCloseable {

    private val server = SshServer.setUpDefaultServer().apply {
        host = "127.0.0.1"
        port = 0
        keyPairProvider = SimpleGeneratorHostKeyProvider()
        setPasswordAuthenticator { _, _, _ -> true }
        subsystemFactories = listOf(SftpSubsystemFactory())
        fileSystemFactory = VirtualFileSystemFactory(root)
        start()
    }

    val host: String get() = server.host
    val port: Int get() = server.port

    override fun close() = server.stop(true)
}
