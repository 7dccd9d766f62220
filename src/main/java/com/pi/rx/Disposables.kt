package com.pi.rx

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Adds this disposable to [compositeDisposable], so clearing that one disposes this.
 */
fun Disposable.disposeWith(compositeDisposable: CompositeDisposable?) {
    compositeDisposable?.add(this)
}
