package l1;

import ha.l_2;

import kotlin.jvm.internal.Intrinsics;

import z9.d_2;

public final class b_2 implements k1.b_2 {
    private final l_2 produceNewData;

    public b_2(l_2 produceNewData) {
        Intrinsics.checkNotNullParameter(produceNewData, "produceNewData");
        this.produceNewData = produceNewData;
    }

    @Override
    public Object a(k1.a_2 exception, d_2 continuation) {
        // Returns whatever produceNewData gives for the exception; the continuation is not used.
        return this.produceNewData.h(exception);
    }
}
