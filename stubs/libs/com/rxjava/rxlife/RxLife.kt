// Stand-in for the RxLife library, written for this project: ends an Observable's subscription with a lifecycle or a view.
package com.rxjava.rxlife

import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableConverter

object RxLife {
    /** Disposes the subscription when [owner] is destroyed. */
    @JvmStatic
    fun <T : Any> to(owner: LifecycleOwner): ObservableConverter<T, Observable<T>> =
        ObservableConverter { it.bindTo(owner) }

    /** Disposes the subscription when [view] is detached from its window. */
    @JvmStatic
    fun <T : Any> to(view: View): ObservableConverter<T, Observable<T>> =
        ObservableConverter { it.bindTo(view) }
}

/** Observes on the main thread and disposes when [owner] is destroyed. */
fun <T : Any> Observable<T>.lifeOnMain(owner: LifecycleOwner): Observable<T> =
    observeOn(AndroidSchedulers.mainThread()).bindTo(owner)

private val mainHandler = Handler(Looper.getMainLooper())

private fun onMain(block: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(block)
}

private fun <T : Any> Observable<T>.bindTo(owner: LifecycleOwner): Observable<T> = Observable.defer {
    var observer: LifecycleEventObserver? = null
    doOnSubscribe { d ->
        onMain {
            if (owner.lifecycle.currentState == Lifecycle.State.DESTROYED) {
                d.dispose()
            } else if (!d.isDisposed) {
                observer = object : LifecycleEventObserver {
                    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                        if (event != Lifecycle.Event.ON_DESTROY) return
                        d.dispose()
                        owner.lifecycle.removeObserver(this)
                    }
                }.also { owner.lifecycle.addObserver(it) }
            }
        }
    }.doFinally { mainHandler.post { observer?.let { owner.lifecycle.removeObserver(it) } } }
}

private fun <T : Any> Observable<T>.bindTo(view: View): Observable<T> = Observable.defer {
    var listener: View.OnAttachStateChangeListener? = null
    doOnSubscribe { d ->
        onMain {
            listener = object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {}
                override fun onViewDetachedFromWindow(v: View) {
                    d.dispose()
                    v.removeOnAttachStateChangeListener(this)
                }
            }.also { view.addOnAttachStateChangeListener(it) }
        }
    }.doFinally { mainHandler.post { listener?.let { view.removeOnAttachStateChangeListener(it) } } }
}
