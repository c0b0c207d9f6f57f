// Stand-in for the shrunk Firebase task executors that GermanActivity names: i.a runs on the main thread.
package c.d.a.d.g

import android.os.Handler
import android.os.Looper

import java.util.concurrent.Executor

object i {
    val a = Executor { Handler(Looper.getMainLooper()).post(it) }
}
