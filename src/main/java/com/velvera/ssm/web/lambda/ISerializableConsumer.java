package com.velvera.ssm.web.lambda;

import java.io.Serializable;
import java.util.function.Consumer;

/**
 * A {@link Consumer} that can be kept in a page.
 */
@FunctionalInterface
public interface ISerializableConsumer<T> extends Consumer<T>, Serializable {
}
