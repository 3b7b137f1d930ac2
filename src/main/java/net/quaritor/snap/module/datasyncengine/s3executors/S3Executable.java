package net.quaritor.snap.module.datasyncengine.s3executors;

/** One asset transfer of a replication: run it, cancel it, or end it with an error. */
public interface S3Executable {
    void execute();

    void cancel();

    void onError(Exception exception);
}
