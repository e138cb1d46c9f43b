package android.core

class Snapshot(move: Node?, items: MutableList<NodeWrapper>) {
    /**
     * The move that was played at this snapshot.
     */
    var move: Node?
        private set
    /**
     * The result of this snapshot.
     */
    var items: MutableList<NodeWrapper>
        private set

    init {
        this.move = move
        this.items = items
    }
}
