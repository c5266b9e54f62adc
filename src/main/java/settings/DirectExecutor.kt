/*
 * Runs each command immediately on the calling thread, without queueing.
 */
package settings

import java.util.concurrent.Executor

class DirectExecutor: Executor {
    override fun execute(command: Runnable) {
        command.run()
    }
}
