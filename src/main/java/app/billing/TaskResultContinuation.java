package app.billing;

import e.f.b.b.n.b;
import e.f.b.b.n.h_2;
import e.f.b.b.n.i_2;

import e.f.d.a0.c0;
import e.f.d.a0.v;
import e.f.d.a0.z;

public final class TaskResultContinuation implements b {
    public final z dataSource;

    public TaskResultContinuation(final z dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public Object a(h_2 task) throws Exception {
        if(task.p()){
            // run the lookup for the reference on the scheduler's executor and hand back its pending task
            i_2 completionSource = new i_2<>();
            c0.c.execute(new v(dataSource, completionSource));
            return completionSource.a;
        }
        Exception exception = task.k();
        throw exception;
    }
}
