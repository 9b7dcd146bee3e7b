package unnamed;

import java.util.Vector;

/**
 * Класс описывающий правила игры в Checkers и применение данных правил в контексте доски. Также в наборе
 * различных методов производящих разные проверки, доступны методы для получения списка доступных ходов.
 */
public final class DraughtsRules
{
    //кэш для значения последнего совершённого хода
    private int[] lastMove = {-1, -1, -1, -1};

    //методы - интерфейс класса

    public DraughtsRules()
    {

    }

    /**
     * Сообщить список доступных ходов. Для случаев, когда имеются возможные взятия, возвращается только список
     * шашек, могущих бить.
     * @param board Игровое поле.
     * @return Список доступных ходящих шашек.
     */
    public final Vector getLegalMoves(Board board)
    {
        //найти автоматически шашки с возможностью взятия
        int[] noExcluded = {0, 0};
        // {0, 0} matches none of the four ±1 directions, so nothing is excluded.
        Vector captures = getCapturingPieces(noExcluded, board);

        //найти автоматически все шашки с возможностью хода
        Vector moves = getMovablePieces(noExcluded, board);

        //пустой список на случай отсутствия ходов
        Vector res = new Vector();

        // Any available capture hides all simple moves, so only capturing pieces are offered. If
        // neither list has entries, the empty vector is returned.
        if(captures.size()>0)
        {
            res = captures;
        }
        else
        {
            if(moves.size()>0)
            {
                res = moves;
            }
        }

        return res;
    }

    /**
     * Проверить есть ли на доске какие-либо возможности взятия.
     * @param excluded Направление, исключаемое из проверки.
     * @param board Игровое поле.
     * @return Могут ли быть взяты.
     */
    public final boolean hasCaptures(int[] excluded, Board board)
    {
        //найти автоматически шашки с возможностью взятия
        Vector captures = getCapturingPieces(excluded, board);
        if(captures.size() == 0)
        {
            return false;
        }
        else
        {
            //список бьющих найден
            return true;
        }
    }

    /**
     * Получить список шашек, имеющих жертв.
     * @param excluded Направление, исключаемое из проверки.
     * @param board Игровое поле.
     * @return Список шашек имеющих жертв.
     */
    private Vector getCapturingPieces(int[] excluded, Board board)
    {
        //получить шашки, которые могут ходить
        Vector vec = board.findMovable();

        //массив возвращаемых шашек имеющих взятие
        Vector ch = new Vector();

        //проверить каждую фигуру на возможность взятия
        for(int i = 0; i < vec.size(); i++)
        {
            //получить фигуру из списка шашек
            Checker piece = (Checker)vec.elementAt(i);
            // Positions are passed as {column, row}, the same order as the i and j coordinates
            // used throughout this class.
            int[] pos = {piece.column, piece.row};

            //у каждой фигуры проверить все доступные четыре угла на возможность
            //взятия чужой фигуры
            if(canCaptureInAnyDirection(pos, excluded, board) == true)
            {
                //добавить найденную шашку в список имеющих взятие
                ch.addElement(piece);
            }
        }

        return ch;
    }

    /**
     * Проверить все четыре направления на возможное взятие
     * @param pos Проверяемая позиция.
     * @param excluded Направление, исключаемое из проверки.
     * @param board Игровое поле.
     * @return false - все четыре направления не имеют взятия,
     * true - есть взятие.
     */
    private boolean canCaptureInAnyDirection(int[] pos, int[] excluded, Board board)
    {
        //проверяемые направления, исключённое направление пропускается
        int[] dir1 = {1, 1};
        // Captures are checked in all four directions, including backward ones for a plain piece,
        // unlike simple moves.
        int[] dir2 = {1, -1};
        int[] dir3 = {-1, -1};
        int[] dir4 = {-1, 1};


        //проверить все возможные возможные направления для взятия
        return canCaptureAlong(pos, dir1, excluded, board) ||
                canCaptureAlong(pos, dir2, excluded, board) ||
                canCaptureAlong(pos, dir3, excluded, board) ||
                canCaptureAlong(pos, dir4, excluded, board);
    }

    /**
     * Проверить на возможное взятие в указанном направлении.
     * Для обычной шашки проверка будет пройдена успешно в том случае, если вражеская фигура стоит рядом и
     * позади неё находится свободная клетка. Для дамки вражеская фигура может стоять дальше по диагонали,
     * если на пути нет своих фигур.
     * @param start Точка для которой проверка.
     * @param dir Вектор взятия.
     * @param excluded Направление, исключаемое из проверки.
     * @param board Игровое поле.
     * @return true - взятие в данном направлении возможно, иначе false.
     */
    private boolean canCaptureAlong(int[] start, int[] dir, int[] excluded, Board board)
    {
        int i = start[0];
        int j = start[1];
        int myCheckersCount = 0;
        int enemyCheckersCount = 0;

        //исключённое направление не проверяется
        if((excluded[0]==dir[0]) &&
           (excluded[1]==dir[1]))
        {
            // A direction is excluded only when both of its components match.
            return false;
        }

        //получить текущую шашку или дамку
        Checker current = board.findPiece(i, j);
        // Every on-board square, empty or occupied, is read through findPiece and isOccupied, so
        // it must yield a Checker object.
        boolean isCurQueen = current.isKing();

        //пройти вектор взятия для дамки по начальной точке в указанном направлении
        for(int k = 0; k < 8; k++)
        {
            //переместить вектор взятия
            i += dir[0];
            j += dir[1];

            //границы доски для проверки
            if(isOnBoard(i, j) == false)
            {
                // A diagonal holds at most 7 further squares, so leaving the board, not the 8-step
                // limit, ends the walk.
                break;
            }

            //получить текущее поле рассматриваемое
            Checker piece = board.findPiece(i, j);

            //подсчитать свои и чужие шашки на пути
            if(piece.isOccupied() == true &&
                    piece.belongsToTurn() == true)
            {
                myCheckersCount++;
            }
            else if(piece.isOccupied() == true &&
                    piece.belongsToTurn() == false)
            {
                enemyCheckersCount++;
            }

            //своя шашка на пути делает взятие невозможным
            if(myCheckersCount > 0 &&
                    myCheckersCount >= enemyCheckersCount)
            {
                // Any enemy piece returns below before the next step, so enemyCheckersCount is
                // still 0 here. An own piece met first therefore ends the check.
                return false;
            }

            //если была найдена нужная чужая фигура
            if(piece.isOccupied() == true &&
                    piece.belongsToTurn() == false)
            {
                //проверить есть ли в данном направлении поле после фигуры
                if(isOnBoard(i + dir[0], j + dir[1]) == false)
                {
                    // Only the first enemy on the path counts. The square directly beyond it
                    // decides the result, and squares further on are never examined.
                    return false;
                }
                else
                {
                    //текущее поле за чужой шашкой должно быть свободно для возможности взятия
                    Checker next = board.findPiece(i + dir[0], j + dir[1]);

                    if(next.isOccupied() == false)
                    {
                        return true;
                    }
                    else
                    {
                        return false;
                    }
                }
            }
            //дамка продолжает движение по диагонали
            else if(isCurQueen == true)
            {
                // Only a king skips empty squares before the enemy.
                continue;
            }
            //обычная шашка проверяет только соседнее поле
            else
            {
                // A plain piece whose adjacent square is empty has nothing to capture in this
                // direction.
                return false;
            }
        }

        return false;
    }

    /**
     * Проверка на существование поля для данных координат.
     * @param i Координата поля.
     * @param j Координата поля.
     * @return true - поле войдёт в игровое поле для таких координат,
     * false - за границами игрового поля.
     */
    private static boolean isOnBoard(int i, int j)
    {
        //проверки на нахождение в поле
        if(i <= 7 && j <= 7)
        {
            // Valid coordinates are 0 to 7 on both axes. The value -1, used for an empty lastMove,
            // falls outside this range.
            if(i >= 0 && j >= 0)
            {
                return true;
            }
        }

        //вне поля
        return false;
    }

    /**
     * Получить список шашек, имеющих ходы без взятия.
     * @param excluded Не используется.
     * @param board Игровое поле.
     * @return Список шашек имеющих ходы.
     */
    private Vector getMovablePieces(int[] excluded, Board board)
    {
        Vector vec = board.findMovable();
        Vector mv = new Vector();

        //проверить каждую шашку на возможность хода
        for(int i = 0; i < vec.size(); i++)
        {
            //получить поле определённой фигуры
            Checker piece = (Checker)vec.elementAt(i);
            int[] pos = {piece.column, piece.row};

            //у каждой фигуры проверить доступные углы на возможность
            //простого хода в данном направлении
            if(canMoveSimply(pos, board) == true)
            {
                //добавить шашку в список имеющих ход
                mv.addElement(piece);
            }
        }

        return mv;
    }

    /**
     * Проверить направления на возможность простого хода.
     * @param pos Проверяемая позиция.
     * @param board Игровое поле.
     * @return false - направления не имеют простого хода,
     * true - есть простой ход в одном из направлений.
     */
    private boolean canMoveSimply(int[] pos, Board board)
    {
        int[] dir1 = {1, 1};
        int[] dir2 = {1, -1};
        int[] dir3 = {-1, -1};
        int[] dir4 = {-1, 1};

        Checker current = board.findPiece(pos[0], pos[1]);
        // Forward for a plain piece means decreasing j: dir2 and dir3 both have -1 as their second
        // component.
        if(current.isKing() == true)
        {
            //дамка имеет право двигаться на все направления
            return canStepTo(pos, dir1, board) ||
                    canStepTo(pos, dir2, board) ||
                    canStepTo(pos, dir3, board) ||
                    canStepTo(pos, dir4, board);
        }
        else
        {
            //обычная шашка не может двигаться назад
            return canStepTo(pos, dir2, board) ||
                    canStepTo(pos, dir3, board);
        }
    }

    /**
     * Можно ли пойти в данном направлении.
     * @param pos Исходная позиция.
     * @param dir Проверяемый вектор.
     * @param board Игровое поле.
     * @return false - не возможно пойти в указанном направлении,
     * true - возможно пойти в указанном направлении.
     */
    private boolean canStepTo(int[] pos, int[] dir, Board board)
    {
        // Only the adjacent square is tested, even for a king, because one free neighbour is
        // enough to show that a move exists.
        int i = pos[0];
        int j = pos[1];

        //границы доски
        if(isOnBoard(i + dir[0], j + dir[1]) == false)
        {
            return false;
        }

        //текущее поле должно быть свободно в данном случае
        Checker next = board.findPiece(i + dir[0], j + dir[1]);
        if(next.isOccupied() == false)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Проверить осуществимость взятия от начальной до конечной точки.
     * Попутно обновляется значение последнего хода.
     * @param begin Начальная точка.
     * @param end Конечная точка.
     * @param board Игровое поле.
     * @return false - данного взятия не существует,
     * true - данное взятие существует.
     */
    public final boolean tryCapture(int[] begin, int[] end, Board board)
    {
        //определить вектор направления взятия
        int[] dir = getStepDirection(begin, end);

        //пройти по пути и убедиться что шашка действительно может двигаться таким образом,
        //заодно и попутно проверить поле на наличие жертв
        int i = begin[0];
        int j = begin[1];
        // The distance comes from the column change alone, so begin and end are expected to lie on
        // one diagonal; this is not checked here. Example: begin {2, 5} and end {4, 3} give dir
        // {1, -1} and stepCount 2.
        int stepCount = Math.abs(end[0] - begin[0]);

        //является ли выбранная шашка дамкой
        Checker current = board.findPiece(i, j);
        boolean isCurQueen = current.isKing();

        //обычные шашки могут взять только жертву, находящуюся рядом
        if(isCurQueen == false &&
                stepCount > 2)
        {
            // A plain piece can only jump from two squares away. With stepCount 1 the path holds
            // no enemy, so the count check below fails.
            return false;
        }

        //конечное поле должно быть свободно, на чужую шашку встать нельзя
        if(board.findPiece(end[0], end[1]).isOccupied() == true)
        {
            // The walk below also lands on end, which is already known to be empty here.
            return false;
        }

        //сосчитать жертвы на пути, свою шашку преодолеть нельзя
        int enemiesCount = 0;
        for(int f = 0; f < stepCount; f++)
        {
            //перейти к следующему полю пути
            i += dir[0];
            j += dir[1];

            //получить текущую шашку
            Checker piece = board.findPiece(i, j);

            //свои шашки не перепрыгиваются
            if(piece.isOccupied() == true &&
                    piece.belongsToTurn() == true)
            {
                // Any own piece on the path, even one behind the enemy, rejects the capture.
                return false;
            }

            //зафиксировать поиск чужой шашки
            if(piece.isOccupied() == true &&
                    piece.belongsToTurn() == false)
            {
                enemiesCount++;
            }
        }

        //взятие возможно только если на пути ровно одна чужая шашка
        if(enemiesCount == 1)
        {
            int[] move = {begin[0], begin[1], end[0], end[1]};
            // lastMove is updated only on success, and that stored move is what lets
            // canContinueCapture proceed.
            setLastMove(move);
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Установить сохранённое значение хода.
     * @param newMove Массив установки.
     */
    private void setLastMove(int[] newMove)
    {
        // newMove must have at least four elements: begin column, begin row, end column, end row.
        for(int i = 0; i<=3; i++)
        {
            this.lastMove[i] = newMove[i];
        }
    }

    /**
     * Очистить значение предыдущего хода.
     */
    public final void clearLastMove()
    {
        setLastMove(new int[]{-1, -1, -1, -1});
    }

    /**
     * Проверить, содержится ли предыдущий ход.
     * @return Существует ли в памяти предыдущий ход.
     */
    public final boolean hasLastMove()
    {
        for(int i = 0; i<=3; i++)
        {
            // A single -1 component counts as no stored move. clearLastMove sets all four to -1.
            if(lastMove[i] == -1)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Определить, какая на пути между указанными точками шашка должна быть взята.
     * @param begin Начальная точка хода.
     * @param end Конечная точка хода.
     * @param board Игровое поле.
     * @return -1 - на пути нет чужой шашки, иначе
     * индекс жертвы для взятия.
     */
    public final int findCapturedPieceIndex(int[] begin, int[] end, Board board)
    {
        //индекс фигуры, -1 если ничего не найдено
        int indexOfPiece = -1;

        //определить вектор направления
        int[] dir = getStepDirection(begin, end);

        //пройти по пути и найти чужие шашки между начальной и конечной точкой
        int i = begin[0];
        int j = begin[1];
        // Same precondition as tryCapture: begin and end lie on one diagonal and differ.
        int stepCount = Math.abs(end[0] - begin[0]);

        for(int f = 0; f < stepCount; f++)
        {
            //перейти к следующему полю пути
            i += dir[0];
            j += dir[1];

            //получить текущую шашку
            Checker piece = board.findPiece(i, j);

            //найдена чужая шашка на пути
            if(piece.isOccupied() == true &&
                    piece.belongsToTurn() == false)
            {
                //запомнить индекс, сохранить его
                indexOfPiece = board.indexOf(i, j);
            }
        }

        // If several enemies lie on the path, the one nearest to end is returned, because each
        // later find overwrites the earlier one.
        return indexOfPiece;
    }

    /**
     * Проверить можно ли пройти между точками за один ход без взятия чужой фигуры.
     * @param begin Начальная точка.
     * @param end Конечная точка.
     * @param board Игровое поле.
     * @return false - хода не существует,
     * true - можно сделать простой ход.
     */
    public final boolean canSimpleMove(int[] begin, int[] end, Board board)
    {
        //определить вектор направления хода
        int[] dir = getStepDirection(begin, end);

        //пройти по пути и убедиться что шашка действительно может двигаться таким образом
        int i = begin[0];
        int j = begin[1];
        int stepCount = Math.abs(end[0] - begin[0]);

        //является ли выбранная шашка дамкой
        Checker current = board.findPiece(i, j);
        boolean isCurQueen = current.isKing();

        //обычная шашка может двигаться только вперёд
        if(isCurQueen == false &&
                dir[1] == 1)
        {
            // A second component of 1 is backward for a plain piece, matching the directions
            // allowed in canMoveSimply.
            return false;
        }

        //обычная шашка ходит только на одно поле
        if(isCurQueen == false &&
                stepCount != 1)
        {
            // A king may move any distance, as long as every square up to and including end is
            // empty.
            return false;
        }

        //проверить что на всех полях нет шашек чтобы не было препятствий для хода
        for(int f = 0; f < stepCount; f++)
        {
            //перейти к следующему полю пути
            i += dir[0];
            j += dir[1];

            //получить текущую шашку
            Checker piece = board.findPiece(i, j);

            if(piece.isOccupied() == true)
            {
                //некуда прийти если поле уже занято
                return false;
            }
        }

        return true;
    }

    /**
     * Можно ли продолжить взятие после предыдущего хода.
     * @param begin Точка, из которой проверяется взятие.
     * @param excluded Направление, исключаемое из проверки.
     * @param board Игровое поле.
     * @return true - взятие можно продолжить,
     * false - предыдущего хода нет или взятия нет.
     */
    public final boolean canContinueCapture(int[] begin, int[] excluded, Board board)
    {
        //проверить был ли ход
        if(hasLastMove() == false)
        {
            // Without a stored capture there is nothing to continue, whatever the board shows.
            return false;
        }

        //проверяемые направления при взятии
        int[] dir1 = {1, 1};
        int[] dir2 = {1, -1};
        int[] dir3 = {-1, -1};
        int[] dir4 = {-1, 1};

        //проверить все возможные возможные направления для взятия
        return canCaptureAlong(begin, dir1, excluded, board) ||
                canCaptureAlong(begin, dir2, excluded, board) ||
                canCaptureAlong(begin, dir3, excluded, board) ||
                canCaptureAlong(begin, dir4, excluded, board);
    }

    /**
     * Получить вектор хода.
     * @param begin Начальная точка хода.
     * @param end Конечная точка хода.
     * @return Вектор направления для хода.
     */
    private static int[] getStepDirection(int[] begin, int[] end)
    {
        int sign_i = Math.abs((end[0] - begin[0]))/(end[0] - begin[0]);
        // abs(d)/d gives the sign of each delta. Example: end column 1 and begin column 4 give 3 /
        // -3 = -1. A zero delta on either axis throws ArithmeticException, so begin and end must
        // differ in both coordinates.
        int sign_j = Math.abs((end[1] - begin[1]))/(end[1] - begin[1]);

        return new int[]{sign_i, sign_j};
    }

    /**
     * Найти следующую или предыдущую по ряду фигуру в списке.
     * @param pieces Список проверяемых фигур.
     * @param direction Направление для сдвига.
     * @param row Текущий ряд.
     * @return Информация о координатах, индексе найденной фигуры.
     */
    public static int[] findNextPiece(Vector pieces, int direction, int row)
    {
        // The result is {column, row, list index}. All three stay -1 when no piece qualifies or
        // direction is 0.
        int[] res = {-1, -1, -1};

        //возвратить следующую фигуру
        if(direction > 0)
        {
            for(int i = 0; i < pieces.size(); i++)
            {
                //текущая фигура
                Checker c = (Checker)pieces.elementAt(i);
                // The forward search returns the first piece in list order whose row is greater.
                if(c.row > row)
                {
                    res[0] = c.column;
                    res[1] = c.row;
                    res[2] = i;

                    return res;
                }
            }
        }

        //возвратить предыдущую фигуру
        if(direction < 0)
        {
            for(int i = 0; i < pieces.size(); i++)
            {
                // The backward search walks the list from its end and returns the last piece in
                // list order whose row is smaller.
                int reposition = pieces.size() - i - 1;

                //текущая фигура
                Checker c = (Checker)pieces.elementAt(reposition);
                if(c.row < row)
                {
                    res[0] = c.column;
                    res[1] = c.row;
                    res[2] = reposition;

                    return res;
                }
            }
        }
        return res;
    }
}
