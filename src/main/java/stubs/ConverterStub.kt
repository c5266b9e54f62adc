/*
 * handle always throws NullPointerException and never returns a Handle.
 */
package stubs

import handle.Handle

class ConverterStub {
    companion object {
        @JvmStatic
        fun handle(stub: ConverterStub): Handle {
            throw NullPointerException()
        }
    }
}
