// Stand-in for the Noodle store's Description, which no registry serves: the type that a
// collection holds, and how the store reads an item's ID.
package com.noodle;

public class Description<T> {
    public interface GetIdOperator<T> {
        long getId(T item);
    }

    public interface SetIdOperator<T> {
        T setId(T item, long id);
    }

    final Class<T> type;
    final GetIdOperator<T> getIdOperator;

    private Description(Class<T> type, GetIdOperator<T> getIdOperator) {
        this.type = type;
        this.getIdOperator = getIdOperator;
    }

    public static <T> DescriptionBuilder<T> of(Class<T> type) {
        return new DescriptionBuilder<>(type);
    }

    public static class DescriptionBuilder<T> {
        private final Class<T> type;
        private GetIdOperator<T> getIdOperator;

        DescriptionBuilder(Class<T> type) {
            this.type = type;
        }

        public DescriptionBuilder<T> withGetIdOperator(GetIdOperator<T> operator) {
            getIdOperator = operator;
            return this;
        }

        /** Every item here brings its own ID, so the stand-in never sets one. */
        public DescriptionBuilder<T> withSetIdOperator(SetIdOperator<T> operator) {
            return this;
        }

        public Description<T> build() {
            return new Description<>(type, getIdOperator);
        }
    }
}
