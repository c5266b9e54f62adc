/*
 * Both consume and handle always throw NullPointerException; handle never returns a Handle.
 */
package stubs

import handle.Handle

class FlowStub<T> {
    companion object {
        @JvmStatic
        fun consume(stub: FlowStub<*>) {
            throw NullPointerException()
        }

        @JvmStatic
        fun handle(stub: FlowStub<*>): Handle {
            throw NullPointerException()
        }
    }
}
