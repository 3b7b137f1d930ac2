package app.transform.types

/** Type of a feature's value; the ids are the XSight topic data type ids. */
enum class ReturnType(val value: Int) {
    UNDEFINED(1),
    STRING(2),
    INTEGER(3),
    LONG(4),
    BOOLEAN(5),
    DOUBLE(6),
    ARRAY(7),
    OBJECT(8),
    ANY(9);

    /** Scalar types that live view and polling can show. */
    fun isLvType() = this == STRING || this == INTEGER || this == LONG || this == BOOLEAN || this == DOUBLE
}
