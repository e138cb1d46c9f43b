package android.core

class Snapshot(move: Node?, items: MutableList<EvalState>) {
    /**
     * The move that was played at this snapshot.
     */
    var move: Node?
        private set
    /**
     * The result of this snapshot.
     */
    var items: MutableList<EvalState>
        private set

    init {
        this.move = move
        this.items = items
    }
}
