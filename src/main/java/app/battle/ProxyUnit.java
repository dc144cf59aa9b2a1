package app.battle;

// barra de rolagem que repassa os movimentos para outra
public class ProxyUnit extends ScrollBar {

    private ScrollBar inner;

    public ProxyUnit(byte kind, int x, int y, int width, int height, int size, int count, ScrollBar linked) {
        super(kind, x, y, width, height, size, count);
        this.inner = linked;
    }

    @Override
    public void animate() {
        super.animate();
    }

    // drag: repassa também pro inner
    @Override
    public void beginDrag(int x, int y) {
        super.beginDrag(x, y);
        this.inner.beginDrag(x, y);
    }

    // igual ao beginDrag, mas limpa o hover
    @Override
    public void updateHover(int x, int y) {
        super.beginDrag(x, y);
        this.inner.beginDrag(x, y);
        this.hoverIndex = -1;
    }

    @Override
    public void scrollBy(int x, int y) {
        // move idx; células maiores que 30 aumentam o deslocamento
        int scaledX = x;
        int scaledY = y;

        if (this.cellSize > 30) {
            int slotSize = this.cellSize;
            if (slotSize > 55) {
                slotSize = 55;
            }
            int adj = 30 - (slotSize - 30) / 2;
            if (adj < 1) {
                adj = 1;
            }
            scaledX = (x * slotSize) / adj;
            scaledY = (y * slotSize) / adj;
        }
        if (this.orientation == 1 && this.cellSize != 0) {
            this.index = this.lastIndex - scaledY / this.cellSize;
        } else if (this.orientation == 0 && this.cellSize != 0) {
            this.index = this.lastIndex - scaledX / this.cellSize;
        }

        // o inner recebe o deslocamento original
        this.inner.scrollBy(x, y);
        this.hoverIndex = -1;
    }
}
