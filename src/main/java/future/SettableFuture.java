package future;

import androidx.work.impl.utils.futures.AbstractFuture;
import com.google.common.util.concurrent.ListenableFuture;

/**
 * Фьючерс, результат которого устанавливается программно.
 * <p>
 * Объект {@link SettableFuture}, созданный методом {@link #create()}, изначально
 * не имеет результата. Результат устанавливается позднее вызовом одного из методов
 * {@link #set}, {@link #setFuture} или {@link #setException}.
 *
 * @param <V> Тип результата
 */
public final class SettableFuture<V> extends AbstractFuture<V> {

	/**
	 * Создает новый {@link SettableFuture}.
	 */
	public static <V> SettableFuture<V> create() {
		return new SettableFuture<V>();
	}

	@Override
	public boolean set(V value) {
		return super.set(value);
	}

	@Override
	public boolean setException(Throwable throwable) {
		return super.setException(throwable);
	}

	/**
	 * Устанавливает результат этого фьючерса по результату переданного фьючерса.
	 */
	@Override
	public boolean setFuture(ListenableFuture<? extends V> source) {
		return super.setFuture(source);
	}
}
